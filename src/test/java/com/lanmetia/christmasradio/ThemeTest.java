/*
 * Checks the theme picker on MainActivity. Choosing a row and tapping Apply stores the theme under
 * themecolor and recreates the activity with the matching style and player background. A theme
 * given by station data is preselected, and Apply without a tap keeps it even when an unapplied
 * themecolortemp value is stored.
 */
package com.lanmetia.christmasradio;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends MainScreen {
    /**
     * Returns the resource id that the player holder's background drawable was created from, which
     * shows which theme drawable was applied.
     */
    static int background(MainActivity a) {
        return shadowOf(a.findViewById(R.id.playerHolder).getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenThemeRecreatesTheScreen() throws Exception {
        MainActivity a = loaded();
        // With nothing stored and no station theme, the player background is sp_red.
        assertEquals(R.drawable.sp_red, background(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("SELECT THEME", ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
        ListView list = d.findViewById(R.id.themeLists);
        // The picker lists 21 themes; as the later assertions show, position 8 is teal.
        assertEquals(21, list.getAdapter().getCount());
        // getView inflates a fresh row for position 8, and clicking it selects teal before Apply.
        list.getAdapter().getView(8, null, list).performClick();
        d.findViewById(R.id.applyButton).performClick();
        // Idling lets the recreation run, so main.get() then returns a new MainActivity instance.
        idle();
        assertNotSame(a, main.get());
        assertEquals("teal", gt.getThisString("themecolor", ""));
        assertEquals(R.style.AppTheme_teal, (int) shadowOf(main.get()).callGetThemeResId());
        assertEquals(R.drawable.sp_teal, background(main.get()));
    }

    @Test
    public void stationThemeRecreatesTheScreenAndApplyWithoutATapKeepsIt() throws Exception {
        station("themecolor", "teal");
        gt.saveThisString("themecolortemp", "pink"); // an earlier pick, not applied
        MainActivity a = loaded();
        assertEquals(R.drawable.sp_teal, background(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.themeLists);
        // The teal row from the station theme is checked, not the pink stored in themecolortemp.
        assertTrue(((RadioButton) list.getAdapter().getView(8, null, list).findViewById(R.id.themeCheck)).isChecked());
        d.findViewById(R.id.applyButton).performClick();
        idle();
        // Apply without a tap stores the preselected teal; the pending pink is not applied.
        assertEquals("teal", gt.getThisString("themecolor", ""));
        assertEquals(R.drawable.sp_teal, background(main.get()));
    }
}
