/*
 * Checks that station data loaded after MainActivity starts reaches the toolbar, the navigation
 * header, the media server button and the About dialog. A second test checks that a station whose
 * status_active is "false" blocks the screen with a dialog that Back does not close, and that it
 * stops playback. launch(), loaded(), station(), gt, main and service come from the MainScreen
 * base. Harness.waitFor is used for every condition that background loading sets.
 */
package com.lanmetia.christmasradio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationDataTest extends MainScreen {
    /**
     * Casts the view to TextView, so an id that names another view type throws ClassCastException
     * instead of returning text.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stationDataReachesTheScreen() throws Exception {
        launch();
        // Loading starts in the background after launch, so the test waits for the progress dialog
        // first; its title confirms it is the data-loading dialog.
        Harness.waitFor("progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Initializing Data", shadowOf(progress).getTitle().toString());
        Harness.waitFor("station name", () -> "Frostvale Radio Sample".equals(text(main.get().getWindow().getDecorView(), R.id.toolbarTitle)));
        // By the time the toolbar shows the station name, the progress dialog must already be
        // closed.
        assertFalse(progress.isShowing());
        MainActivity a = main.get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("All Christmas, all day", text(a.getWindow().getDecorView(), R.id.toolbarSlogan));
        assertEquals("Frostvale Radio Sample", text(header, R.id.navTitle));
        assertEquals("All Christmas, all day", text(header, R.id.navSlogan));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mediaServerListButton).getVisibility());
        // Triggers the About menu entry as a tap would; the dialog it opens must show the
        // station's description in aboutMe.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals("A sample Christmas station served by the loopback database stand-in.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.aboutMe));
    }

    @Test
    public void disabledStationBlocksTheScreenAndStopsPlayback() throws Exception {
        // Autoplay is saved as true and stream1 points at the harness stream, so there is playback
        // to stop when the disabled status is applied.
        station("status_active", "false");
        gt.saveThisBoolean("autoplay", true, "test");
        gt.saveThisString("stream1", Harness.stream.url("stream1"));
        loaded();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("This app has been disabled. Please contact the developer.", text(d.getWindow().getDecorView(), R.id.txt_dia));
        // Back must not close the blocking dialog.
        d.onBackPressed();
        assertTrue(d.isShowing());
        assertFalse(service.get().getRadioStatus());
        // A default of true is passed, so a false result proves that a stored false was written,
        // not that the key is missing.
        assertFalse(gt.getThisBoolean("autoplay", true));
    }
}
