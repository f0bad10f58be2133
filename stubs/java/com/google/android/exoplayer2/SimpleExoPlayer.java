// Stand-in for ExoPlayer 2 (2.4-era API): SimpleExoPlayer, a player that renders no sound.
// prepare() opens the source's DataSource on a background thread and reads it, discarding the
// bytes: STATE_BUFFERING, then STATE_READY once BUFFER_FOR_PLAYBACK bytes are in (ExoPlayer
// also buffers first, so a stream's first metadata is known by then), STATE_ENDED at the end of the
// input, onPlayerError (then STATE_IDLE) when it cannot be opened or read. While paused after
// READY it stops reading, like a player whose buffer is full. Listeners are called on the
// thread that created the player (its Looper, or the main Looper when it has none);
// setPlayWhenReady calls them at once with the last reported state, as ExoPlayer does.
// stop() reports STATE_IDLE; nothing is reported after release().
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** Bytes read before STATE_READY: 1 s of a 128 kbit/s stream. */
    static final int BUFFER_FOR_PLAYBACK = 16000;

    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private volatile boolean playWhenReady;
    private volatile boolean released;
    /** The current load; events of an older one are dropped. Guarded by lock. */
    private Loader loader;
    /** The last state sent towards the listeners. Guarded by lock. */
    private int state = STATE_IDLE;
    /** The last state the listeners were given. */
    private volatile int reportedState = STATE_IDLE;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        Loader newLoader = new Loader((ExtractorMediaSource) mediaSource);
        synchronized (lock) {
            if (loader != null) {
                loader.cancel();
            }
            loader = newLoader;
        }
        postState(newLoader, STATE_BUFFERING);
        postLoading(newLoader, true);
        newLoader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (lock) {
            if (this.playWhenReady == playWhenReady) {
                return;
            }
            this.playWhenReady = playWhenReady;
            lock.notifyAll();
        }
        if (released) {
            return;
        }
        int current = reportedState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, current);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        synchronized (lock) {
            if (loader != null) {
                loader.cancel();
                loader = null;
            }
        }
        postState(null, STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        synchronized (lock) {
            if (loader != null) {
                loader.cancel();
                loader = null;
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    /** Posts a state change, unless it comes from a replaced load or changes nothing. */
    private void postState(Loader from, final int newState) {
        synchronized (lock) {
            if ((from != null && from != loader) || state == newState) {
                return;
            }
            state = newState;
        }
        post(from, new Runnable() {
            @Override
            public void run() {
                reportedState = newState;
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }

    private void postLoading(Loader from, final boolean isLoading) {
        post(from, new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(isLoading);
                }
            }
        });
    }

    private void postError(Loader from, final ExoPlaybackException error) {
        post(from, new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    /** Runs the event on the player's thread unless released or its load was replaced. */
    private void post(final Loader from, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (lock) {
                    current = from == null || from == loader;
                }
                if (!released && current) {
                    event.run();
                }
            }
        });
    }

    /** Opens and reads one source on its own thread. */
    private final class Loader extends Thread {
        private final ExtractorMediaSource source;
        private volatile boolean cancelled;
        private volatile DataSource dataSource;

        Loader(ExtractorMediaSource source) {
            super("SimpleExoPlayer-loader");
            setDaemon(true);
            this.source = source;
        }

        @Override
        public void run() {
            DataSource ds = source.getDataSourceFactory().createDataSource();
            dataSource = ds;
            try {
                if (cancelled) {
                    return;
                }
                ds.open(new DataSpec(source.getUri()));
                byte[] buffer = new byte[4096];
                boolean ready = false;
                long buffered = 0;
                while (!cancelled) {
                    if (ready && !awaitPlayWhenReady()) {
                        break;
                    }
                    int read = ds.read(buffer, 0, buffer.length);
                    if (cancelled) {
                        break;
                    }
                    if (read == C.RESULT_END_OF_INPUT) {
                        postLoading(this, false);
                        postState(this, STATE_ENDED);
                        break;
                    }
                    if (!ready && (buffered += read) >= BUFFER_FOR_PLAYBACK) {
                        ready = true;
                        postState(this, STATE_READY);
                    }
                }
            } catch (Exception e) {
                if (!cancelled) {
                    IOException cause = e instanceof IOException ? (IOException) e : new IOException(e);
                    postLoading(this, false);
                    postError(this, ExoPlaybackException.createForSource(cause));
                    postState(this, STATE_IDLE);
                }
            } finally {
                closeQuietly(ds);
            }
        }

        /** Waits while paused; false when cancelled. */
        private boolean awaitPlayWhenReady() throws InterruptedException {
            synchronized (lock) {
                while (!playWhenReady && !cancelled) {
                    lock.wait();
                }
            }
            return !cancelled;
        }

        /** Ends the load: wakes the thread and closes the source so a blocked read returns. */
        void cancel() {
            cancelled = true;
            synchronized (lock) {
                lock.notifyAll();
            }
            DataSource ds = dataSource;
            if (ds != null) {
                closeQuietly(ds);
            }
        }
    }

    private static void closeQuietly(DataSource ds) {
        try {
            ds.close();
        } catch (Exception ignored) {
            // already closed or failing; the load is over either way
        }
    }
}
