/*
 * Drives SplashActivity under Robolectric through four paths: a themed splash that hands over to
 * MainActivity, a rotation during the progress, the offline first-launch dialog and the dialog
 * shown when Play services are missing. The tests that expect Play services present install
 * ShadowPlayServices through @Config. The last test leaves it out, so the splash finds Play
 * services missing. Because the splash finishes only after background work, two tests poll: they
 * sleep 50 ms, then idle the main Looper so posted callbacks run, until the splash finishes or a
 * 15 s deadline passes.
 */
package com.lanmetia.christmasradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.lanmetia.utilities.GetThis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void splashGoesOnToMainActivity() throws Exception {
        // The theme is stored before the activity is built so that SplashActivity reads "teal"
        // when it is created; the background assertion then shows that the logo holder was
        // inflated from sp_teal, not from the default.
        new GetThis(RuntimeEnvironment.getApplication()).saveThisString("themecolor", "teal");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Drawable background = splash.findViewById(R.id.logoHolder).getBackground();
        assertEquals(R.drawable.sp_teal, shadowOf(background).getCreatedFromResId());
        // Each pass sleeps so background work can advance, then idles the main Looper so the
        // callbacks it posted run; the 15 s deadline keeps a hung splash from blocking the run,
        // and the assertion after the loop reports that case.
        long end = System.currentTimeMillis() + 15000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes and returns the oldest recorded start, which must target
        // MainActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Rotated during the progress: the new bar fills, and MainActivity opens once. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void aRotatedSplashFillsItsNewBarAndOpensMainActivityOnce() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // About a second of progress runs first, so the orientation change lands while the
        // progress is under way rather than before it starts.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Configuration land = new Configuration(splash.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        long end = System.currentTimeMillis() + 15000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the splash finishes, a further 500 ms and another idle give any late second
        // handover time to be recorded before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressBar)).getProgress());
        // The first recorded start must be MainActivity, and the queue must then be empty; a
        // second entry would mean MainActivity was started twice.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** First launch offline: the first-time dialog; Cancel closes the splash, Retry starts it again. */
    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void firstLaunchOfflineShowsTheFirstTimeDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as Wi-Fi in the DISCONNECTED state, so the splash sees no
        // connection; this setting stays in place for both loop passes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A fresh splash is built for each button, because either button finishes the splash it
        // belongs to.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_retry}) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ArrayList<View> why = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase, ignoring case;
            // exactly one view in the dialog must carry the explanation.
            dialog.getWindow().getDecorView().findViewsWithText(why, "needs an internet connection", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, why.size());
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
            dialog.findViewById(button).performClick();
            assertTrue(splash.isFinishing());
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Cancel only finishes the splash, while Retry also starts SplashActivity again.
            if (button == R.id.btn_cancel)
                assertNull(next);
            else
                assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Play services missing: Google's error dialog; cancelling or dismissing it closes the splash. */
    @Test
    public void playServicesMissingShowsGooglesDialog() {
        // true cancels the dialog and false taps its positive button; in both passes the main
        // Looper is idled so that the dialog's callbacks run before the finish check.
        for (boolean cancel : new boolean[]{true, false}) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("won't run without Google Play services"));
            if (cancel) dialog.cancel(); else dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
        }
    }
}
