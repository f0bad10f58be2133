/*
 * Drives the player screen against a running MainRadioService fed by the harness's local stream
 * and database servers, covering buttons, notification, menus, timers, volume, calls and autoplay.
 * open binds the service once per test, waits for both streams to be known, then builds a new
 * MainActivity and waits until it holds that same service, so a test that calls open again gets a
 * second screen over one service. The waiting helpers poll state the service reaches on other
 * threads, while seenBefore steps the main looper by hand to catch a state that lasts only between
 * tasks. tearDown stops the player and timers and destroys every screen still alive.
 */
package com.lanmetia.christmasradio;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.greenbird.exoplayershoutcast.Metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen bound to the service, playing the loopback stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Station name expected in the toolbar and as the notification title.
     */
    static final String NAME = "Frostvale Radio Sample";
    ServiceController<MainRadioService> service;
    MainRadioService radio;
    ActivityController<MainActivity> controller;
    /**
     * Every screen a test opened, kept so tearDown can close the ones the test left alive.
     */
    final List<ActivityController<MainActivity>> screens = new ArrayList<>();
    MainActivity activity;
    GetThis gt;

    @Before
    public void setUp() throws Exception {
        Harness.servers();
        gt = new GetThis(RuntimeEnvironment.getApplication());
    }

    /** Closes the screens, so no ticker of theirs lays out a menu popup in the next test. */
    @After
    public void tearDown() {
        // Screens the test already destroyed itself are skipped.
        for (ActivityController<MainActivity> c : screens)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        if (service != null) {
            // The shutdown timer and player are stopped before the service is destroyed, so
            // neither keeps working into the next test.
            radio.stopShutdownTimer();
            radio.exoStop();
            service.destroy();
        }
    }

    /** Binds the service (once), waits for the station data, then opens the player screen. */
    void open() throws Exception {
        // Binding only on the first call makes later calls reuse the same radio, so a stop made on
        // one screen is seen by the next.
        if (service == null) {
            service = Harness.bindService();
            radio = service.get();
            // Station data counts as loaded once two stream URLs are stored; the tests use stream1
            // and stream2.
            Harness.waitFor("station data", () -> gt.getStreamCount() == 2);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        activity = controller.get();
        // The activity's private radioService field is read by reflection; the wait ends when the
        // screen's connection has handed it this very service instance.
        Harness.waitFor("service connection", () -> ReflectionHelpers.getField(activity, "radioService") == radio);
    }

    View v(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    int requests(String path) {
        return Harness.stream.requests(path);
    }

    void playing() throws Exception {
        // Playing means the service agrees with the buttons: stop shown and play hidden.
        Harness.waitFor("playing", () -> radio.isPlaying() && shown(R.id.mediaStopButton) && !shown(R.id.mediaPlayButton));
    }

    void paused() throws Exception {
        // Paused needs the paused flag, no playback and the "Paused..." line all at once.
        Harness.waitFor("paused", () -> radio.isPaused() && !radio.isPlaying() && "Paused...".equals(text(R.id.nowplaying)));
    }

    void play() throws Exception {
        v(R.id.mediaPlayButton).performClick();
        playing();
    }

    Notification note() {
        return shadowOf(radio).getLastForegroundNotification();
    }

    /**
     * String.valueOf turns a missing extra into "null", so a comparison fails instead of throwing.
     */
    String note(String key) {
        return String.valueOf(note().extras.getCharSequence(key));
    }

    String actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : note().actions) titles.add(a.title.toString());
        return titles.toString();
    }

    /** Taps a notification button: sends its PendingIntent. */
    void tap(String title) throws Exception {
        // Every action with a matching title is sent; an unknown title sends nothing and the next
        // wait in the test fails.
        for (Notification.Action a : note().actions) if (a.title.toString().equals(title)) a.actionIntent.send();
    }

    boolean logo() {
        Drawable d = ((ImageView) v(R.id.stationLogo)).getDrawable();
        // True only for a drawable created from the station_logo resource.
        return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.station_logo;
    }

    boolean cover() {
        Drawable d = ((ImageView) v(R.id.stationLogo)).getDrawable();
        // True for any bitmap not created from the logo resource, so a cover can be told apart
        // from the logo.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.station_logo;
    }

    /** Clicks a button that opens an action menu and returns the popup's list. */
    ListView menu(int button) {
        v(button).performClick();
        // The popup is taken as the application's latest popup window, so the click must open it
        // before this returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.actionMenuList);
    }

    List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with a null convertView inflates a fresh row for each position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.actionItemTitle)).getText().toString());
        return rows;
    }

    /** Runs the main looper one task at a time until done holds; tells whether seen held on the way. */
    boolean seenBefore(BooleanSupplier seen, BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean saw = false;
        // Capped at 15 s of wall time; when the looper is idle it sleeps 5 ms so background
        // threads can post work, otherwise it runs exactly one task so states between tasks are
        // sampled.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
            saw |= seen.getAsBoolean();
        }
        // Fails when the cap ran out before done held.
        assertTrue(done.getAsBoolean());
        return saw;
    }

    @Test
    public void playShowsLoadingThenPlaysCountsTimeAndStops() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        // Request counts on a stream path show that one play opens exactly one new connection.
        int before = requests("stream1");
        v(R.id.mediaPlayButton).performClick();
        // The loading state can be over before the stop button shows, so it is sampled between
        // tasks rather than waited for.
        assertTrue("loading button", seenBefore(() -> shown(R.id.mediaLoadingButton) && !shown(R.id.mediaPlayButton),
                () -> shown(R.id.mediaStopButton)));
        assertEquals(before + 1, requests("stream1"));
        // lastserver holds the URL of the stream last started.
        assertEquals(Harness.stream.url("stream1"), gt.getThisString("lastserver", ""));
        // "00:02" to "00:09" proves the playing-time clock advances past its start.
        Harness.waitFor("playing time", () -> text(R.id.timeVolumeDisplay).matches("00:0[2-9]"));
        // The notification text is the now-playing line with "[Playing] " in front.
        Harness.waitFor("song in the notification", () -> text(R.id.nowplaying).contains(" - ")
                && NAME.equals(note(Notification.EXTRA_TITLE))
                && ("[Playing] " + text(R.id.nowplaying)).equals(note(Notification.EXTRA_TEXT)));

        v(R.id.mediaStopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.mediaPlayButton));
        assertFalse(shown(R.id.mediaStopButton));
        // A stop by hand is saved as previouslystop, which keeps autoplay from starting on the
        // next connect.
        assertTrue(gt.getThisBoolean("previouslystop", false));
        assertEquals(NAME, note(Notification.EXTRA_TITLE));
        assertEquals("Stopped", note(Notification.EXTRA_TEXT));

        // Destroying the screen ends its playing-time ticker.
        long tickers = tickers();
        // Timer threads are counted before destroying, and the wait ends when fewer are alive.
        controller.pause().stop().destroy();
        Harness.waitFor("ticker ended", () -> tickers() < tickers);
    }

    /** The Timer threads alive in this JVM. */
    static long tickers() {
        // Counts every Timer thread in the JVM, not just this screen's, so the test checks for a
        // drop rather than for zero.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("java.util.TimerThread")).count();
    }

    @Test
    public void aRotatedScreenKeepsItsControls() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        // A copy of the current configuration with only the orientation changed; after the change
        // the title and play must still work.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NAME, text(R.id.toolbarTitle));
        play();
    }

    @Test
    public void nowPlayingFollowsTheStreamTitlesWithoutCoversWhenOff() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        play();
        // Titles are expected in this order from the stream; with the album setting not turned on,
        // the logo must stay for each.
        for (String title : new String[]{"The Snowdrifts - Jingle Bell Drive", "COMMERCIAL BREAK!",
                "Christmas Eve Live Show", "LIVE!", "LIVE"}) {
            Harness.waitFor(title, () -> title.equals(text(R.id.nowplaying)));
            assertTrue("no cover lookup while the setting is off", logo());
        }
        assertTrue(shown(R.id.bitrateDisplay));
        // The bitrate label is "@" plus the metadata bitrate and "K".
        assertEquals("@128K", text(R.id.bitrateDisplay));

        // A title with only a song or only an artist.
        radio.exoStop();
        // With no artist the separator stays: song "Silent Night" gives " - Silent Night"; with no
        // song, the artist gives "The Snowdrifts - ".
        radio.onMetadataReceived(new Metadata(null, "Silent Night", null, "128", null, null, null, null));
        assertEquals(" - Silent Night", radio.getMetaData());
        radio.onMetadataReceived(new Metadata("The Snowdrifts", null, null, "128", null, null, null, null));
        assertEquals("The Snowdrifts - ", radio.getMetaData());
    }

    @Test
    public void albumCoverReplacesTheLogoForKnownSongs() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        // Turning on enablealbum lets known songs replace the logo with a cover.
        gt.saveThisBoolean("enablealbum", true, "test");
        open();
        play();
        Harness.waitFor("cover", this::cover);
        // The break and a song with no cover fall back to the logo, and a later known song brings
        // a cover back.
        Harness.waitFor("logo in the break", () -> "COMMERCIAL BREAK!".equals(text(R.id.nowplaying)) && logo());
        Harness.waitFor("logo for an unknown song", () -> text(R.id.nowplaying).startsWith("The Reindeer Choir") && logo());
        Harness.waitFor("cover again", this::cover);
        v(R.id.mediaStopButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping puts the logo back.
        assertTrue(logo());
    }

    @Test
    public void serverListReadiesOrPlaysTheChosenServer() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        assertTrue(shown(R.id.mediaServerListButton));
        ListView list = menu(R.id.mediaServerListButton);
        assertEquals("[STREAMING SERVER URL 1, STREAMING SERVER URL 2]", rows(list).toString());
        int before = requests("stream2");
        // Position 1 is the second row, stream2.
        list.performItemClick(null, 1, 1);
        assertEquals("Server 2 is Ready", text(R.id.nowplaying));
        // With autoplay off, choosing a server only readies it; nothing plays.
        assertFalse(radio.getRadioStatus());
        // The screen is paused and resumed before play, and play still goes to stream2, so the
        // choice outlasts that cycle.
        controller.pause().resume();
        play();
        assertEquals(before + 1, requests("stream2"));

        // With autoplay on, choosing a row plays it at once; row 0 is stream1.
        gt.saveThisBoolean("autoplay", true, "test");
        int before1 = requests("stream1");
        menu(R.id.mediaServerListButton).performItemClick(null, 0, 0);
        assertEquals(Harness.stream.url("stream1"), gt.getThisString("lastserver", ""));
        Harness.waitFor("stream1", () -> requests("stream1") == before1 + 1);
        playing();
    }

    @Test
    public void anEndingStreamIsRetriedOnTheNextServerAfterTwoSeconds() throws Exception {
        // stream1 is pointed at the ending stream before open, so the first play is on a stream
        // that ends.
        Harness.db.put(Harness.STATION + "stream1", Harness.stream.url("ending"));
        // previouslystop keeps autoplay from starting on connect, so play is started by the test.
        gt.saveThisBoolean("previouslystop", true, "test");
        int before = requests("stream2");
        open();
        play();
        assertEquals(Harness.stream.url("ending"), gt.getThisString("lastserver", ""));
        Harness.waitFor("reconnecting", () -> "Reconnecting...".equals(text(R.id.nowplaying)) && shown(R.id.mediaLoadingButton));
        long ended = System.currentTimeMillis();
        // While reconnecting, lastserver already points at the next server, stream2.
        assertEquals(Harness.stream.url("stream2"), gt.getThisString("lastserver", ""));
        assertEquals("Reconnecting...", note(Notification.EXTRA_TEXT));
        Harness.waitFor("retry", () -> requests("stream2") == before + 1);
        // The end is timed when the reconnecting state is first seen, which can be after the
        // stream ended, so only one second of the delay is required here.
        assertTrue(System.currentTimeMillis() - ended >= 1000);
        playing();
    }

    @Test
    public void sleepTimerCountsDownCancelsAndStopsTheRadio() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        play();
        ListView list = menu(R.id.mediaTimerButton);
        // Seven fixed durations; row 0 is 30 minutes.
        assertEquals("[30 MINUTES, 1 HOUR, 2 HOURS, 3 HOURS, 4 HOURS, 5 HOURS, 6 HOURS]", rows(list).toString());
        list.performItemClick(null, 0, 0);
        assertEquals("30 MINUTES SLEEP TIMER ACTIVE", ShadowToast.getTextOfLatestToast());
        // 00:29:5x shows the countdown began within seconds of the pick.
        Harness.waitFor("countdown", () -> shown(R.id.timerDisplay) && text(R.id.timerDisplay).matches("00:29:5\\d"));

        list = menu(R.id.mediaTimerButton);
        // While a timer runs, the first row becomes the cancel entry; after cancelling, the list
        // is back to seven rows.
        assertEquals("CANCEL TIMER", rows(list).get(0));
        list.performItemClick(null, 0, 0);
        assertEquals("SLEEP TIMER CANCELLED", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.timerDisplay));
        assertEquals(7, rows(menu(R.id.mediaTimerButton)).size());

        menu(R.id.mediaTimerButton).performItemClick(null, 0, 0);
        // A 30 minute timer is set again, then replaced by a direct call with 2 so it runs out
        // within the wait.
        radio.startShutdownTimer(2);
        Harness.waitFor("radio stopped", () -> !radio.getRadioStatus() && shown(R.id.mediaPlayButton)
                && !shown(R.id.timerDisplay) && "TIMERS UP - RADIO STOP".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void volumeKeysAndSeekbarShowTheLevel() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        SeekBar bar = (SeekBar) v(R.id.mediaVolume);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // Keycodes 24 and 25 are volume up and down; 20 presses up then 20 down reach the bottom
        // from any start. The event is null, so the handler must go by the keycode alone.
        for (int i = 0; i < 40; i++) activity.onKeyDown(i < 20 ? 24 : 25, null);
        assertEquals("VOL:MUTE", text(R.id.timeVolumeDisplay));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(24, null);
        // One step shows 6% and two show 13%, which fits a 15-step maximum with the fraction
        // dropped (1/15 = 6.67%, 2/15 = 13.3%).
        assertEquals("VOL:6%", text(R.id.timeVolumeDisplay));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A step on the seekbar sets the stream volume as well as the display.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("VOL:13%", text(R.id.timeVolumeDisplay));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 20 more presses reach the top, shown as VOL:MAX rather than a percentage.
        for (int i = 0; i < 20; i++) activity.onKeyDown(24, null);
        assertEquals("VOL:MAX", text(R.id.timeVolumeDisplay));
        assertEquals(bar.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void callsPauseAndIdleResumes() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        play();
        TelephonyManager phone = (TelephonyManager) radio.getSystemService(Context.TELEPHONY_SERVICE);
        String[] shows = {"Incoming Call...", "Outgoing Call..."};
        int[] calls = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK};
        for (int i = 0; i < 2; i++) {
            // Waits until the screen shows the service's current title, so there is a real title
            // to restore after the call.
            Harness.waitFor("a title", () -> text(R.id.nowplaying).equals(radio.getMetaData()));
            // Ringing shows "Incoming Call..." and off-hook shows "Outgoing Call..."; both pause
            // playback.
            shadowOf(phone).setCallState(calls[i]);
            paused();
            assertEquals(shows[i], note(Notification.EXTRA_TEXT));
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            String now = text(R.id.nowplaying);
            // Once idle again, the title comes back instead of the paused line or an empty one.
            assertTrue("title after the call: " + now, !now.isEmpty() && !now.equals("Paused..."));
            playing();
        }

        // A destroyed service no longer hears calls, so it posts no notification.
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(note());
    }

    @Test
    public void notificationButtonsPlayPauseResumeStopAndShare() throws Exception {
        gt.saveThisBoolean("autoplay", false, "test");
        open();
        // The PLAY_ACTION broadcast starts playback as the notification's play button does.
        activity.sendBroadcast(new Intent(MainRadioService.PLAY_ACTION));
        playing();
        // The middle action follows the state: PAUSE while playing, RESUME while paused, PLAY
        // after a stop.
        assertEquals("[STOP, PAUSE, SHARE]", actions());
        // The share action's PendingIntent wraps a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(note().actions[2].actionIntent).getSavedIntent().getAction());
        tap("PAUSE");
        paused();
        assertEquals("[STOP, RESUME, SHARE]", actions());
        assertEquals("Paused", note(Notification.EXTRA_TEXT));
        tap("RESUME");
        playing();
        tap("STOP");
        Harness.waitFor("stopped", () -> !radio.getRadioStatus() && shown(R.id.mediaPlayButton));
        assertEquals("[STOP, PLAY, SHARE]", actions());
        tap("PLAY");
        playing();
    }

    @Test
    public void autoplayOnConnectUnlessOffOrStoppedByTheUser() throws Exception {
        // Autoplay is not saved before the first open here, and that open is expected to start
        // stream1 by itself.
        int before = requests("stream1");
        open();
        playing();
        assertEquals(before + 1, requests("stream1"));
        v(R.id.mediaStopButton).performClick();

        // Opening again reuses the service; after the user's stop, nothing plays.
        open();
        assertFalse(radio.getRadioStatus());
        gt.saveThisBoolean("previouslystop", false, "test");
        gt.saveThisBoolean("autoplay", false, "test");
        // With previouslystop cleared but autoplay off, nothing plays and the unchanged request
        // count shows no connection was opened.
        open();
        assertFalse(radio.getRadioStatus());
        assertTrue(shown(R.id.mediaPlayButton));
        assertEquals(before + 1, requests("stream1"));
    }
}
