// Stand-in for ExoPlayer 2 (2.4-era API): the ExoPlayer interface, its EventListener and the
// playback states, only the members MainRadioService uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    /** Listener of player events, called on the thread that created the player. */
    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    /** No source prepared, or stopped, or failed. */
    int STATE_IDLE = 1;
    /** Opening the source, no data yet. */
    int STATE_BUFFERING = 2;
    /** Data is arriving; plays when playWhenReady is set. */
    int STATE_READY = 3;
    /** The source has ended. */
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    long getDuration();

    void stop();

    void release();
}
