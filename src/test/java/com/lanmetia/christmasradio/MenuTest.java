/*
 * Checks that each entry of the main screen's drawer, options menu and exit dialog starts the
 * expected intent or changes the activity's state, on a screen loaded through MainScreen with
 * autoplay off. The two menu tests tap items one at a time and read the started activities in
 * order from the shadow's queue, so each item must start exactly one activity before the next
 * check, or every later assertion reads the wrong intent. Two static helpers hold the
 * suggestion-mail and share checks, so both menus are held to the same intent. The exit dialog is
 * reached both by the back key and by the options menu.
 */
package com.lanmetia.christmasradio;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;

import com.google.android.gms.ads.BlankFullScreenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends MainScreen {
    /**
     * Expected share text, with the station name URL-encoded (spaces as %20) after the app's
     * package name.
     */
    static final String SHARE = "https://www.radiohost.example/shareapp/?appname=com.lanmetia.christmasradio&name=Frostvale%20Radio%20Sample";
    static final String STORE = "market://details?id=com.lanmetia.christmasradio";

    /**
     * Both menus must open SendMail carrying the station's contact address and name as string
     * extras.
     */
    static void assertSuggestion(Intent mail) {
        assertEquals("com.lanmetia.social.SendMail", mail.getComponent().getClassName());
        assertEquals("contact@radio-sample.example", mail.getStringExtra("contact_email"));
        assertEquals("Frostvale Radio Sample", mail.getStringExtra("station_name"));
    }

    /**
     * The share text sits in the intent wrapped inside the chooser (EXTRA_INTENT), not on the
     * chooser itself.
     */
    static void assertShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(SHARE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        MainActivity a = loaded();
        ShadowActivity s = shadowOf(a);
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // performIdentifierAction runs the item's listener as a tap would; flags 0 asks for no
        // special handling.
        nav.performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals("https://www.radiohost.example/privacy-policy-app/", s.getNextStartedActivity().getDataString());
        nav.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(Settings.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        nav.performIdentifierAction(R.id.nav_suggestions, 0);
        assertSuggestion(s.getNextStartedActivity());
        nav.performIdentifierAction(R.id.nav_shareapp, 0);
        assertShare(s.getNextStartedActivity());
        nav.performIdentifierAction(R.id.nav_related, 0);
        assertEquals("market://search?q=pub:Sample Radio Developer", s.getNextStartedActivity().getDataString());
        // Hide only moves the task to back: the activity is still not finishing until shutdown is
        // chosen.
        nav.performIdentifierAction(R.id.nav_hide, 0);
        assertTrue(s.isTaskMovedToBack());
        assertFalse(a.isFinishing());
        nav.performIdentifierAction(R.id.nav_shutdown, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsMenuItemsDoTheirJobs() throws Exception {
        MainActivity a = loaded();
        ShadowActivity s = shadowOf(a);
        // The store intent is read only after the current full-screen ad is closed and the main
        // looper idled, which is the order the rate entry is expected to follow.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        BlankFullScreenAd.closeCurrent();
        idle();
        assertEquals(STORE, s.getNextStartedActivity().getDataString());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_policy));
        assertEquals("https://www.radiohost-app.example/privacy-policy-app/", s.getNextStartedActivity().getDataString());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Settings.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_suggestion));
        assertSuggestion(s.getNextStartedActivity());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertShare(s.getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, on the 320 dp wide screen
    public void exitDialogCancelsHidesOrCloses() throws Exception {
        MainActivity a = loaded();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog d = ShadowDialog.getLatestDialog();
        idle();
        // The idle first lets the dialog's layout run, so getLineCount reflects measured text;
        // each label must fit on one line at this screen width.
        for (int id : new int[]{R.id.btn_cancel, R.id.btn_hide, R.id.btn_close})
            assertEquals(1, ((Button) d.findViewById(id)).getLineCount());
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(shadowOf(a).isTaskMovedToBack());
        // Cancel dismissed the first dialog, so back is pressed again to get a fresh one for hide.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hide).performClick();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
        // The exit entry opens the same dialog as back; close is the button that finishes the
        // activity.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
