/*
 * Runs a bound, sticky, foreground service that plays one internet radio stream through ExoPlayer
 * and reports its state to the rest of the app as broadcast intents whose actions are the MODE_*
 * strings. onCreate builds the notification, routes its PLAY, STOP and PAUSE buttons to
 * NotificationReceiver, starts a phone-call listener and starts a six-hourly read of station
 * settings from Firebase that are handed to gt. setupPlayer builds a new player for a stream URL,
 * and its listener drives the state flags, the notification and, on end or error, reconnect(),
 * which picks another stored stream and retries after two seconds. Stream metadata arrives in
 * onMetadataReceived, which sets the now-playing text and may start a cover lookup whose result is
 * kept in static fields. Separate Timers count the playing time and an optional shutdown
 * countdown.
 */
package com.lanmetia.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmetia.christmasradio.MainActivity;
import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio._Config;
import com.lanmetia.lastfm.LastFmCover;
import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import se.greenbird.exoplayershoutcast.Metadata;
import se.greenbird.exoplayershoutcast.ShoutcastDataSourceFactory;
import se.greenbird.exoplayershoutcast.ShoutcastMetadataListener;

public class MainRadioService extends Service implements ShoutcastMetadataListener {

    /**
     * The action strings end with the agent name from _Config, so the notification buttons, which
     * broadcast these actions, reach only receivers registered for this configuration's names.
     */
    public static final String STOP_ACTION = "STOP_ACTION_"+name();
    public static final String PLAY_ACTION = "PLAY_ACTION_"+name();
    public static final String PAUSE_ACTION = "PAUSE_ACTION_"+name();
    private static final String TAG = "MainRadioService";
    /**
     * Static, so the cover and album survive service restarts and can be read through
     * getAlbumCover without a bound instance; only clearAlbum and the cover task's onPostExecute
     * write them.
     */
    private static Bitmap albumCover = null;
    private static String album = "";
    /**
     * Handed out by onBind; clients call getService() on it to reach this instance directly.
     */
    private IBinder binder = new MainRadioService.RadioBinder();
    /**
     * One OkHttp client, reused by every data source factory that setupPlayer creates.
     */
    private Call.Factory factory = new OkHttpClient.Builder().build();
    private MediaSource audioSource;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;
    private SimpleExoPlayer player;
    private TimerTask databaseTimerTask;
    private Timer databaseTimer;
    /**
     * Each MODE_* value is used as the action of a plain broadcast intent sent by this service, so
     * receivers subscribe by these exact strings.
     */
    public final static String MODE_PLAYING = "PLAYING";
    public final static String MODE_ERROR = "ERROR";
    public final static String MODE_PREPARED = "PREPARED";
    public final static String MODE_COMPLETED = "COMPLETED";
    public final static String MODE_START_PREPARING = "START_PREPARING";
    public final static String MODE_BUFFERING_START = "BUFFERING_START";
    public final static String MODE_BUFFERING_END = "BUFFERING_END";
    public final static String MODE_STARTED = "STARTED";
    public final static String MODE_STOPPED = "STOPPED";
    public final static String MODE_RECONNECT = "RECONNECTING";
    public final static String MODE_NOINTERNET = "NO_INTERNET_CONNECTION";
    public final static String MODE_NORESPONSE = "NO_RESPONSE";
    public final static String MODE_DOWNLOADING_DATA = "DATA_DOWNLOAD";
    public final static String MODE_UPDATED_THEME = "THEME_UPDATED";
    public final static String MODE_UPDATED_LOGO = "LOGO_UPDATED";
    public final static String MODE_DATA_UPDATED = "DATA_UPDATED";
    public final static String MODE_PAUSED = "PAUSED";
    public final static String MODE_CONNECTING = "CONNECTING";
    public final static String MODE_PLAYER_CREATED = "CREATED";
    public final static String MODE_DESTROYED = "DESTROYED";
    public final static String MODE_METADATA_UPDATED = "METADATA_UPDATED";
    public final static String MODE_ALBUM_UPDATED = "ALBUM_UPDATED";
    public final static String MODE_DATABASE_REFRESHED = "MODE_DATABASE_REFRESHED";
    public final static String MODE_UPDATE_SERVER = "UPDATE_SERVER";
    private static String name() {
        return new _Config().getAGENT_NAME();
    }
    /**
     * Play state as this service sees it, set by the player listener, exoStop, exoPause and the
     * call handler; the notification buttons are chosen from isPlaying and isPaused, and the call
     * handler resumes on isPaused.
     */
    Boolean isPaused = false;
    Boolean isPlaying = false;
    Boolean isStopped = true;
    Boolean isBuffering = false;
    Boolean isReconnecting = false;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private GetThis gt;
    private _Config conf;
    private TelephonyManager mgr;
    private PhoneStateListener phoneStateListener;
    private AudioManager am;
    private String metaData;
    private String bitrate;

    /**
     * When set by a client, its "name" entry becomes the notification title and the whole bundle
     * is passed to MainActivity when the notification is tapped.
     */
    public Bundle openbundle;

    /**
     * Serves as both the foreground notification id and the PendingIntent request code;
     * nextInt(9001) gives 0..9000, so the value lies between 1000 and 10000 inclusive.
     */
    int reqcode;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all of them share this one service instance and
        // its player.
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // later.
        return true;
    }

    @Override
    public int  onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; each start,
        // including such a restart, tells listeners the service exists.
        sendBroadcast(new Intent(MODE_PLAYER_CREATED));
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // gt, conf and reqcode must be set first, because NotificationController reads the station
        // name through gt, the channel id from conf and the id from reqcode.
        gt = new GetThis(getApplicationContext());
        conf = new _Config();
        reqcode = new Random().nextInt(9001) + 1000;

        // The notification and startForeground come before anything else, since every later status
        // update reuses the builder made here.
        NotificationController();
        try {
            // All three actions are sent to the same receiver object, which tells them apart by
            // action in onReceive.
            registerReceiver(this.notificationReceiver, new IntentFilter(MainRadioService.PLAY_ACTION));
            registerReceiver(this.notificationReceiver, new IntentFilter(MainRadioService.STOP_ACTION));
            registerReceiver(this.notificationReceiver, new IntentFilter(PAUSE_ACTION));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        startCallHandler();

        startDatabaseTimer();
        Log.d(TAG, "onCreate");
    }

    /**
     * Loads the remote settings once right away (delay 0) and then every 1000*60*60*6 = 21,600,000
     * ms, six hours, on the Timer's own thread.
     */
    private void startDatabaseTimer() {
        Log.d(TAG, "DATABASE TIMER Started");
        databaseTimer = new Timer();
        databaseTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "DATABASE TIMER Ticking");
                initializeDatabase();
            }
        };
        databaseTimer.schedule(databaseTimerTask, 0, 1000 * 60 * 60 * 6);
    }
    /**
     * purge drops cancelled tasks from the queue and cancel ends the Timer thread; a cancelled
     * Timer cannot be scheduled again, so a restart needs startDatabaseTimer.
     */
    private void stopDatabaseTimer() {
        if(databaseTimer != null) {
            databaseTimer.purge();
            databaseTimer.cancel();
            Log.d(TAG, "DATABASE TIMER Stopped");
        }
    }

    /**
     * newdataadded counts children handled in the current read; newdataloaded is set once the
     * first read completes and is not cleared in this class, so MODE_DATA_UPDATED from
     * onDataChange goes out at most once per service instance.
     */
    int newdataadded = 0;
    int dataupdated = 0;
    boolean newdataloaded = false;
    private boolean isfirstload = true;
    /**
     * Reads the station node once per call, not as a live listener, and hands each child key and
     * value to gt; a node with no children sends no MODE_DATA_UPDATED from onDataChange.
     */
    private void initializeDatabase() {
        if(connection()) {
            newdataadded = 0;

            // MODE_DOWNLOADING_DATA is sent only on the first tick that has a connection, so later
            // six-hourly refreshes run without it.
            if(isfirstload) {
                sendBroadcast(new Intent(MODE_DOWNLOADING_DATA));
                isfirstload = false;
            }

            // Path is radiolist, then the project, then stations, then the database name, both
            // taken from _Config.
            mDatabase = FirebaseDatabase.getInstance().getReference().child("radiolist").child(conf.getProject()).child("stations").child(conf.getDatabase());
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for(DataSnapshot d : dataSnapshot.getChildren()) {
                        // Only a colour other than the one shown needs the screen recreated.
                        boolean newtheme = d.getKey().equals("themecolor") && !d.getValue().toString().equals(gt.getThisString("themecolor", conf.getDefaultColor()));
                        // Two keys are stored under other names: native_id as rewarded_id and
                        // show_native as show_rewarded; every other key is stored under its own
                        // name.
                        if (d.getKey().equals("native_id")) {
                            gt.saveThisString("rewarded_id", d.getValue().toString());
                        } else if (d.getKey().equals("show_native")) {
                            gt.saveThisString("show_rewarded", d.getValue().toString());
                        } else {
                            gt.saveThisString(d.getKey(), d.getValue().toString());

                        }
                        if (newtheme) {
                            sendBroadcast(new Intent(MODE_UPDATED_THEME));
                        }

                        newdataadded++;
                        // With 5 children the fifth one brings the count to 5, which equals
                        // getChildrenCount, so MODE_DATA_UPDATED is sent after all values have
                        // been stored.
                        if (newdataadded >= dataSnapshot.getChildrenCount()) {
                            if (!newdataloaded) {
                                newdataloaded = true;
                                newdataadded = 0;
                                sendBroadcast(new Intent(MODE_DATA_UPDATED));
                                Log.d(TAG, "DATA DOWNLOADED");
                            }
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A denied or cancelled read is reported like a missing connection, so
                    // receivers waiting for data can go on.
                    sendBroadcast(new Intent(MODE_DATA_UPDATED));
                }
            });

        } else {
            // With no connection both broadcasts go out, so a receiver waiting for data can go on
            // and also show the offline state.
            sendBroadcast(new Intent(MODE_DATA_UPDATED));
            sendBroadcast(new Intent(MODE_NOINTERNET));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its decoder and network resources; the flags are not reset
        // because the instance is ending.
        if (player != null) {
            player.release();
        }
        if (mDatabase != null) {
            mDatabase.onDisconnect();
        }
        // Cancels every notification of the app, including the foreground one.
        exitNotification();
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        if (mgr != null) {
            // LISTEN_NONE detaches the call listener so it no longer reaches this destroyed
            // instance.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // All three Timers are stopped so none of their threads keep running after the service is
        // gone.
        stopDatabaseTimer();
        stopPlayTimer();
        stopShutdownTimer();
    }

    @Override
    public void onMetadataReceived(Metadata meta) {
        Log.d("MetaData ", "MetaData " + " Metadata Received");
        Log.d("MetaData ", "MetaData " + " Artist: " + meta.getArtist());
        Log.d("MetaData ", "MetaData " + " Song: " + meta.getSong());
        Log.d("MetaData ", "MetaData " + " Show: " + meta.getShow());
        Log.d("MetaData ", "MetaData " + " Bitrate: " + meta.getBitrate());
        Log.d("MetaData ", "MetaData " + " Genre: " + meta.getGenre());
        Log.d("MetaData ", "MetaData " + " Channels: " + meta.getChannels());
        Log.d("MetaData ", "MetaData " + " Station: " + meta.getStation());
        Log.d("MetaData ", "MetaData " + " URL: " + meta.getUrl());
        // Stored as received, so getBitrate may return null before the first metadata or if the
        // stream sends none.
        bitrate = meta.getBitrate();

        // With no artist and no song the text comes from the show: null gives "LIVE", an empty
        // show gives "LIVE!", anything else is shown as is.
        if(meta.getArtist() == null && meta.getSong() == null) {
            if (meta.getShow() != null) {
                if ("".equals(meta.getShow())) {
                    metaData = "LIVE!";
                } else {
                    metaData = meta.getShow();
                }
            } else {
                metaData = "LIVE";
            }
        } else {
            // With one of the two present, the missing one counts as empty.
            String artist = meta.getArtist() == null ? "" : meta.getArtist();
            String song = meta.getSong() == null ? "" : meta.getSong();
            if ("".equals(artist) && "".equals(song)) {
                metaData = "LIVE!";
            } else {
                // An artist or song exactly equal to "Advert:" clears the album data and tells the
                // screen, and no cover is looked up.
                if("Advert:".equals(meta.getArtist())) {
                    clearAlbum();
                    sendBroadcast(new Intent(MODE_ALBUM_UPDATED));
                    metaData = "COMMERCIAL BREAK!";
                } else if("Advert:".equals(meta.getSong())) {
                    clearAlbum();
                    sendBroadcast(new Intent(MODE_ALBUM_UPDATED));
                    metaData = "COMMERCIAL BREAK!";
                } else {
                    // One side may be empty here, e.g. artist "Band" and no song gives "Band - ".
                    metaData = artist + " - " + song;
                    // The cover lookup runs only when the stored "enablealbum" flag is true; it
                    // defaults to false.
                    boolean albumenabled = gt.getThisBoolean("enablealbum", false);
                    if(albumenabled) {
                        updateAlbum(artist, song);
                    }
                }
            }
        }
        sendBroadcast(new Intent(MODE_METADATA_UPDATED));

        // The notification shows the stored station name as title and the now-playing text with a
        // "[Playing] " prefix.
        updateNotificationStatus(getStationName(),"[Playing] "+metaData);
    }
    public String getBitrate() {
        return bitrate;
    }
    public String getMetaData() {
        return metaData;
    }
    /**
     * True whenever a player object exists, including while buffering or paused; exoStop sets it
     * null.
     */
    public boolean getRadioStatus() {
        if(player != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Replaces any running player with a new one for the given URL and starts playback; an empty
     * URL does nothing at all, not even saving it.
     */
    public void setupPlayer(String newServer) {
        if(!"".equals(newServer)) {
            // The URL is saved as lastserver before the connection check, so PLAY from the
            // notification will use it even if this attempt fails for lack of network.
            gt.saveThisString("lastserver",newServer);
            if(connection()) {
                Log.d(TAG, "Setup Player URL = "+newServer);
                if (player != null) {
                    // exoStop also broadcasts MODE_STOPPED and sets previouslystop, so listeners
                    // see a stop before the new player starts.
                    exoStop();
                }
                // Passing this as the listener routes the stream's in-band metadata to
                // onMetadataReceived.
                ShoutcastDataSourceFactory dataSourceFactory = new ShoutcastDataSourceFactory(factory,
                        Util.getUserAgent(this, conf.getAGENT_NAME()), null, this);
                audioSource = new ExtractorMediaSource(Uri.parse(newServer), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
                // the SimpleExoPlayer

                bandwidthMeter = new DefaultBandwidthMeter();
                videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                loadControl = new DefaultLoadControl();

                player = ExoPlayerFactory.newSimpleInstance(MainRadioService.this, trackSelector);
                player.addListener(new ExoPlayer.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        Log.d(TAG, "EXOPLAYER onTimelineChanged");
                    }
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        Log.d(TAG, "EXOPLAYER onTracksChanged");
                    }
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        Log.d(TAG, "EXOPLAYER onLoadingChanged");
                    }
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // Each playback state sets the flags and broadcasts a MODE_*; these flags
                        // are what updateNotificationButtons and the call handler read.
                        switch (playbackState) {
                            case ExoPlayer.STATE_IDLE:
                                sendBroadcast(new Intent(MODE_STOPPED));
                                Log.d(TAG, "EXOPLAYER " + "Idle");
                                isBuffering = false;
                                isStopped = true;
                                isPlaying = false;
                                isReconnecting = false;
                                break;
                            case ExoPlayer.STATE_BUFFERING:
                                Log.d(TAG, "EXOPLAYER " + "Buffering...");
                                // Buffering is reported as connecting and counts as stopped, so
                                // isStopped stays true until READY with play on.
                                sendBroadcast(new Intent(MODE_CONNECTING));
                                isBuffering = true;
                                isStopped = true;
                                isPlaying = false;
                                isReconnecting = false;
                                updateNotificationStatus(null,"Loading...");
                                break;
                            case ExoPlayer.STATE_READY:
                                Log.d(TAG, "EXOPLAYER " + "DURATION" + player.getDuration());
                                if (player.getPlayWhenReady()) {
                                    sendBroadcast(new Intent(MODE_PLAYING));
                                    // READY can arrive more than once, for example after each
                                    // rebuffer; the null check keeps one play timer running
                                    // instead of a new one each time.
                                    if (playTimer == null) {
                                        startPlayTimer();
                                    }
                                    isStopped = false;
                                    isPlaying = true;
                                    isReconnecting = false;
                                    isPaused = false;
                                    updateNotificationButtons();
                                    gt.resetCounter();
                                } else {
                                    // Ready with play off is a pause, so isPaused is kept for the
                                    // call handler's resume and the RESUME button.
                                    sendBroadcast(new Intent(MODE_STOPPED));
                                    isStopped = true;
                                    isPlaying = false;
                                    updateNotificationButtons();
                                }
                                isBuffering = false;
                                Log.d(TAG, "EXOPLAYER " + "Ready to play!");
                                break;
                            case ExoPlayer.STATE_ENDED:
                                Log.d(TAG, "EXOPLAYER " + "Ended");
                                // A live stream that ends is treated like a dropped connection and
                                // goes to reconnect, which rotates to another stored stream.
                                reconnect();
                                break;
                        }

                    }
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        Log.d(TAG, "EXOPLAYER ERROR" + error);
                        // Every playback error also goes to reconnect, so a bad URL keeps being
                        // retried against the next server every two seconds.
                        reconnect();
                    }
                    @Override
                    public void onPositionDiscontinuity() {
                        Log.d(TAG, "EXOPLAYER onPositionDiscontinuity");
                    }
                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                        Log.d(TAG, "EXOPLAYER " + "Parameters" + playbackParameters);
                    }
                });
                // The two true flags reset the position and the player state, so the new source
                // starts from scratch.
                player.prepare(audioSource, true, true);
                // Play is requested at once, so the listener reports READY with play on as soon as
                // enough data is buffered.
                player.setPlayWhenReady(true);

            } else {
                sendBroadcast(new Intent(MODE_NOINTERNET));
            }

        }
    }

    /**
     * Releases and drops the player, so a later play must go through setupPlayer again; playTimer
     * stops and the time display resets to "00:00".
     */
    public void exoStop() {
        if(player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            sendBroadcast(new Intent(MODE_STOPPED));
            stopPlayTimer();
            timeCount = 0;
            isPlaying = false;
            isPaused = false;
            isStopped = true;
            isReconnecting = false;
            metaData = "";
            updateNotificationButtons();
            updateNotificationStatus(null,"Stopped");
        }
        try {
            // previouslystop is saved as true on every call, even when no player existed.
            gt.saveThisBoolean("previouslystop",true,"Service - exoStop");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Toggles: while playing it pauses; otherwise it asks the player to play, and isPlaying
     * becomes true only when the listener sees READY with play on.
     */
    public void exoPause() {
        if(player != null) {
            if(isPlaying) {
                player.setPlayWhenReady(false);
                isPaused = true;
                isPlaying = false;
                isStopped = false;
                isReconnecting = false;
                updateNotificationButtons();
                updateNotificationStatus(null,"Paused");
            } else {
                // Both the PAUSE and the RESUME notification buttons send PAUSE_ACTION, so this
                // branch is what RESUME does.
                player.setPlayWhenReady(true);
                isPaused = false;
                isStopped = false;
                isReconnecting = false;
                updateNotificationStatus(getStationName(),"[Playing] "+metaData);
            }
        }

    }
    public boolean isPaused() {
        return isPaused;
    }
    public Boolean isPlaying() {
        return isPlaying;
    }
    public Boolean isStopped() {
        return isStopped;
    }
    public Boolean isBuffering() {
        return isBuffering;
    }
    public Boolean isReconnecting() {
        return isReconnecting;
    }
    /**
     * Builds the list from keys stream1 up to streamN, where N comes from gt.getStreamCount(); a
     * missing key yields "" at its position.
     */
    public ArrayList<String> getStreamArray() {
        ArrayList<String> streams = new ArrayList<>();
        int streamcount = gt.getStreamCount();
        Log.d(TAG, "Stream Count "+streamcount);
        for(int i=1;i<=streamcount;i++) {
            streams.add(gt.getThisString("stream"+i,""));
        }
        return streams;
    }

    /**
     * Picks the next server, saves it as lastserver, and retries it after two seconds on a
     * separate Timer thread.
     */
    public void reconnect() {
        int streamcount = gt.getStreamCount();
        int RotateServer = gt.getRotateServer(streamcount);
        ArrayList<String> newStreams = getStreamArray();
        // The value from getRotateServer is used as a 1-based position, so it must lie between 1
        // and streamcount; 3 selects stream3 at index 2.
        final String newServer = newStreams.get(RotateServer - 1);
        gt.saveThisString("lastserver",newServer);
        updateNotificationStatus(null,"Reconnecting...");
        Log.d(TAG, "CURRENT NEWSERVER "+newServer);
        // The autoplay flag, default true, only decides whether MODE_RECONNECT is broadcast; the
        // retry below is scheduled either way.
        boolean autoplay = gt.getThisBoolean("autoplay",true);
        if(autoplay) {
            sendBroadcast(new Intent(MODE_RECONNECT));
        }
        final Timer reconnectTimer = new Timer();
        TimerTask reconnectTimerTask = new TimerTask() {
            @Override
            public void run() {
                // One-shot: the Timer's thread ends once this retry has run.
                reconnectTimer.cancel();
                try {
                    setupPlayer(newServer);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // If building the player throws, the service stops cleanly instead of retrying
                    // again.
                    exoStop();
                    sendBroadcast(new Intent(MODE_STOPPED));
                    updateNotificationStatus(null,"Stopped");
                }
            }
        };
        reconnectTimer.schedule(reconnectTimerTask, 2000);
    }

    /**
     * Seconds of playback counted by playTimer; it starts at -1, so the first immediate tick makes
     * it 0, and stopPlayTimer or exoStop set it back to 0.
     */
    private int timeCount = -1;
    private Timer playTimer;
    public String playingTime;
    /**
     * Ticks once per second from now, counting only while the player has play on, so paused time
     * does not advance the clock.
     */
    public void startPlayTimer() {
        playTimer = new Timer();
        TimerTask playTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(player!= null) {
                    if(player.getPlayWhenReady()) {
                        timeCount++;
                        int ss = timeCount;
                        // Example: timeCount 3725 gives mm 62 and hh 1, then ss 5 and mm 2, shown
                        // as "01:02:05"; under an hour the hour part is left out, e.g. "02:05".
                        int mm = ss / 60;
                        int hh = mm / 60;
                        ss = ss % 60;
                        mm = mm % 60;
                        if(hh > 0) {
                            playingTime = String.format("%02d:%02d:%02d",hh,mm,ss);
                        } else {
                            playingTime = String.format("%02d:%02d",mm,ss);
                        }
                    }
                }
            }
        };
        playTimer.schedule(playTimerTask, 0, 1000);
    }
    public void stopPlayTimer() {
        if(playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            timeCount = 0;
        }
    }
    /**
     * Shows "00:00" until at least one second has been counted, and clears the stored text so a
     * stale time is not returned later.
     */
    public String getPlayingTime() {
        if(timeCount > 0) {
            return playingTime;
        }  else {
            playingTime = "";
            return "00:00";
        }
    }

    private Timer shutTimer;
    /**
     * Seconds left on the shutdown countdown, lowered once per tick by shutTimer.
     */
    public int stime = 0;
    /**
     * Takes the delay in seconds; any running countdown is cancelled first, so only one shutdown
     * timer exists at a time.
     */
    public void startShutdownTimer(int timer) {
        stime = timer;
        if(shutTimer != null) {
            shutTimer.cancel();
            shutTimer = null;
        }
        shutTimer = new Timer();
        TimerTask shutTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once, so a start value of 90 shows "00:01:29" straight
                // away and reaches 0 after about 89 more seconds.
                stime--;
                int ss = stime;
                int mm = ss / 60;
                int hh = mm / 60;
                ss = ss % 60;
                mm = mm % 60;
                shutTime = String.format("%02d:%02d:%02d",hh,mm,ss);
                // At zero playback is stopped only if the player exists and has play on; a paused
                // player is left as it is.
                if(stime < 1) {
                    if(player != null) {
                        if(player.getPlayWhenReady()) {
                            exoStop();
                        }
                    }
                    stopShutdownTimer();
                    Log.d(TAG, "STOP FROM TIMER");
                }
            }
        };
        shutTimer.schedule(shutTimerTask, 0, 1000);
    }
    public void stopShutdownTimer() {
        if(shutTimer != null) {
            shutTimer.cancel();
            shutTimer = null;
        }
    }
    public String shutTime;
    /**
     * Returns "TIMER" when no countdown is running or it has reached zero, stopping the Timer in
     * that case; otherwise returns the last "hh:mm:ss" text.
     */
    public String getShutdownTimer() {
        if(stime < 1) {
            stopShutdownTimer();
            return "TIMER";
        }
        if(shutTimer == null) {
            return "TIMER";
        } else {
            return shutTime;
        }
    }


    /**
     * Stored flag "ignoreconnection" defaults to true, so the real network check through
     * CheckConnection runs only when that flag is stored as false.
     */
    public boolean connection() {
        CheckConnection cc = new CheckConnection();
        boolean ignoreconnection = gt.getThisBoolean("ignoreconnection",true);
        if(ignoreconnection) {
            return true;
        } else {
            return cc.checkNow(getApplicationContext());
        }
    }

    NotificationManager mNotificationManager;

    /**
     * Gives bound clients direct access to this service object; it works only in the same process
     * as the service.
     */
    public class RadioBinder extends Binder {
        public MainRadioService getService() {
            return MainRadioService.this;
        }
    }

    NotificationCompat.Builder builder;

    /**
     * Pauses playback when a call rings or is answered and resumes when the line goes idle, keyed
     * on isPaused.
     */
    public void startCallHandler() {
        mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if(state == TelephonyManager.CALL_STATE_RINGING) {
                    // phone ringing
                    if(isPlaying) {
                        try {
                            // exoPause pauses only while isPlaying is true, which is checked
                            // above, so this path always pauses rather than toggles.
                            isPaused = true;
                            exoPause();
                            sendBroadcast(new Intent(MODE_PAUSED));
                            Log.d(TAG, "PLAYER pause");
                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                            Log.d(TAG, "ERROR pause stop");
                        }
                    }
                    updateNotificationStatus(null,"Incoming Call...");
                    Log.d(TAG, "CALL ringing");
                }
                if(state == TelephonyManager.CALL_STATE_IDLE) {
                    // phone idle
                    if(isPaused) {
                        try {
                            player.setPlayWhenReady(true);
                            isPaused = false;
                            sendBroadcast(new Intent(MODE_PLAYING));
                            updateNotificationStatus(getStationName(),"[Playing] "+metaData);
                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else if(!isPlaying) {
                        updateNotificationStatus(null, "Player Ready - Press play button");
                    }
                    Log.d(TAG, "CALL idle");
                }
                if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // call in progress
                    if(isPlaying) {
                        try {
                            // Here the player is paused directly, not through exoPause, so
                            // isPlaying stays true until the listener sees READY with play off.
                            player.setPlayWhenReady(false);
                            isPaused = true;
                            sendBroadcast(new Intent(MODE_PAUSED));
                            Log.d(TAG, "PLAYER pause");
                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                            Log.d(TAG, "ERROR pause stop");
                        }
                    }
                    Log.d(TAG, "CALL calling");
                    updateNotificationStatus(null,"Outgoing Call...");
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            Log.d(TAG, "call manager is listeners");
        }
    }


    /**
     * Cancels all notifications, then posts the builder again under reqcode through
     * startForeground; a null title keeps the previous one, and the builder must already exist
     * from NotificationController.
     */
    public void updateNotificationStatus(String mTitle, String mStatus) {
        exitNotification();
        if(mTitle != null) {
            builder.setContentTitle(mTitle);
        }
        builder.setContentText(mStatus);
        startForeground(reqcode, builder.build());
    }
    @SuppressLint("RestrictedApi")
    public void updateNotificationButtons() {

        // Rebuilds the action list from scratch each time, so earlier buttons never pile up.
        exitNotification();

        if(builder != null) {
            builder.mActions.clear();
            Intent mainIntent = new Intent(getBaseContext(), com.lanmetia.christmasradio.MainActivity.class);
            String stationname = getStationName();

            // A bundle set by a client takes the title and goes with the tap intent; the "name"
            // entry must be present in it.
            if(openbundle != null) {
                mainIntent.putExtras(openbundle);
                String openmetadata = openbundle.getString("name").toString();
                builder.setContentTitle(openmetadata);
            } else {
                builder.setContentTitle(stationname);
            }
            // FLAG_CANCEL_CURRENT replaces any earlier tap intent so new extras are used; NEW_TASK
            // with CLEAR_TASK opens MainActivity in a fresh task.
            PendingIntent maincontent = PendingIntent.getActivity(getBaseContext(), reqcode, new Intent(mainIntent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(maincontent);

            // Buttons follow the flags: playing shows STOP and PAUSE, paused shows STOP and
            // RESUME, anything else shows STOP and PLAY.
            if(isPlaying) {
                Intent STOPintent = new Intent();
                STOPintent.setAction(STOP_ACTION);

                // All button intents share reqcode as request code but differ by action, so each
                // still gets its own PendingIntent.
                PendingIntent stoppendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode, STOPintent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP", stoppendingIntent);

                Intent pauseintent = new Intent();
                pauseintent.setAction(MainRadioService.PAUSE_ACTION);

                PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode, pauseintent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_pause,"PAUSE",pausePendingIntent);
            }
            else if(isPaused) {

                Intent STOPintent = new Intent();
                STOPintent.setAction(STOP_ACTION);

                PendingIntent stoppendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode,STOPintent,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP",stoppendingIntent);

                Intent pauseintent = new Intent();
                pauseintent.setAction(MainRadioService.PAUSE_ACTION);

                PendingIntent playPendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode,pauseintent,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_play,"RESUME",playPendingIntent);
            }
            else {
                Intent STOPintent = new Intent();
                STOPintent.setAction(STOP_ACTION);

                PendingIntent stoppendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode,STOPintent,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_stop, "STOP",stoppendingIntent);

                Intent playintent = new Intent();
                playintent.setAction(MainRadioService.PLAY_ACTION);

                PendingIntent playPendingIntent = PendingIntent.getBroadcast(getBaseContext(), reqcode,playintent,PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_notification_media_play,"PLAY",playPendingIntent);

            }
            // The shared text is a link carrying the package name and the URL-encoded station
            // name.
            final String shareApp = "https://www.radioshare.example/shareapp/?appname="+getApplicationContext().getPackageName()+"&name="+ Uri.encode(gt.getThisString("name",getResources().getString(R.string.app_name)));
            builder.addAction(R.drawable.ic_action_stat_share, "SHARE", PendingIntent.getActivity(getBaseContext(), 0, Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareApp), "SHARE " + getBaseContext().getResources().getString(R.string.app_name)), PendingIntent.FLAG_UPDATE_CURRENT));

            builder.setOngoing(true);
            // Posting through startForeground keeps the service in the foreground while the
            // notification changes.
            startForeground(reqcode,builder.build());
        }
    }
    private String getStationName() {
        return gt.getThisString("name",getResources().getString(R.string.app_name));
    }
    /**
     * Refreshes the timestamp and small icon and reposts under the same id.
     */
    public void updateNotificationImage() {
        builder.setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.notification_icon);
        startForeground(reqcode,builder.build());
    }

    /**
     * Creates the channel on Android O and later, since a notification on those versions needs
     * one, then builds the base notification and makes the service foreground.
     */
    public void NotificationController() {
        Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getBaseContext(),reqcode,notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            // The channel id is the agent name, the same id the builder below uses, so the
            // notification lands in this channel.
            NotificationChannel notificationChannel = new NotificationChannel(conf.getAGENT_NAME(), getStationName(), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // setOnlyAlertOnce keeps each repost from sounding or vibrating again; setOngoing keeps
        // the user from swiping it away.
        builder = new NotificationCompat.Builder(getBaseContext(), conf.getAGENT_NAME()).setContentText("Player Ready - Press play button").setContentTitle(getStationName()).setSmallIcon(R.mipmap.notification_icon).setAutoCancel(false).setOngoing(true).setOnlyAlertOnce(true).setContentIntent(pi);
        startForeground(reqcode,builder.build());
    }

    /**
     * cancelAll removes every notification posted by the app, not only this service's.
     */
    public void exitNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }
    /**
     * Starting itself makes the service a started one, so it keeps running after every client
     * unbinds; false stops it.
     */
    public void keepAlive(boolean keepalive) {
        if(keepalive) {
            final Intent serviceIntent = new Intent(getApplicationContext(), this.getClass());
            startService(serviceIntent);
        } else {
            stopSelf();
        }
    }
    @Override
    public void onRebind(Intent intent) {
        // A client binding again marks the service as started, so it keeps running past the next
        // unbind.
        keepAlive(true);
    }

    /**
     * Created with the instance, so it is non-null by the time onCreate registers it.
     */
    NotificationReceiver notificationReceiver = new NotificationReceiver();

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (PLAY_ACTION.equals(action)) {
                // With no saved lastserver it plays stream1; an empty stream1 too makes
                // setupPlayer do nothing.
                if("".equals(gt.getThisString("lastserver",""))) {
                    String first = gt.getThisString("stream1","");
                    setupPlayer(first);
                } else {
                    String lastserver = gt.getThisString("lastserver",gt.getThisString("stream1",""));
                    setupPlayer(lastserver);
                }

            }
            else if (STOP_ACTION.equals(action)) {
                exoStop();
            }
            else if(PAUSE_ACTION.equals(action)) {
                exoPause();
            }
        }
    }
    /**
     * Static so the metadata handler can clear the shared cover state; callers should then send
     * MODE_ALBUM_UPDATED so screens refresh.
     */
    public static void clearAlbum() {
        album = "";
        albumCover = null;
    }

    /**
     * A lookup starts only when both artist and title are non-empty; otherwise the current cover
     * stays as it is.
     */
    public void updateAlbum(String artist, String title) {
        try {
            String data[] = {artist, title};
            if(!data[0].equals("") && !data[1].equals("")) {
                new LastFMCoverAsyncTask().execute(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getAlbumCover() {
        return albumCover;
    }
    public String getAlbum() { return album; }

    private void updateNotificationStatus(Object mTitle, String mStatus) {}

    /**
     * The lookup runs on a background thread and its result is stored and broadcast on the main
     * thread in onPostExecute.
     */
    private class LastFMCoverAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... data) {
            Bitmap cover = null;
            try {
                // Any failure of the lookup leaves a null cover, which onPostExecute treats as no
                // album.
                cover = LastFmCover.getCoverImageFromTrack(conf.getLAST_FM_API(), data[0],data[1]);
            } catch (Exception e) {
                e.printStackTrace();
                cover = null;
            }
            return cover;
        }

        @Override
        protected void onPostExecute(Bitmap cover) {
            albumCover = cover;
            if(cover != null) {
                // The album name is read from a static field of LastFmCover after the lookup has
                // finished, so it belongs to this track's cover.
                album = LastFmCover.album;
            } else {
                album = "";
            }
            // MODE_ALBUM_UPDATED is sent whether or not a cover was found, so screens also clear
            // an old cover when this lookup yields none.
            sendBroadcast(new Intent(MODE_ALBUM_UPDATED));
            System.out.println(album);
            System.out.println(albumCover);
        }
    }

}
