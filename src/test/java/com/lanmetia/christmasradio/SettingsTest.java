/*
 * Checks that the settings screen's four switches show the stored values, save each tap, and show
 * the saved values when the screen is built again. Turning auto-reconnect off also hides the
 * ignore-connection row and stores that flag as false, which is checked both at once and after
 * reopening. states prints the switches in a fixed order so one string comparison covers all four.
 */
package com.lanmetia.christmasradio;

import android.view.View;
import android.widget.Switch;

import com.lanmetia.utilities.GetThis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void switchesShowSaveAndShowAgain() {
        GetThis gt = new GetThis(RuntimeEnvironment.getApplication());
        gt.saveThisBoolean("autoplay", false, "test");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // stored autoplay off; unset auto-reconnect on, ignore-connection off, album cover off
        assertEquals("false true false false", states(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ignoreHolder).getVisibility());

        // Both are turned on while auto-reconnect is still on, when the ignore row is shown.
        settings.findViewById(R.id.settingsAlbumCover).performClick();
        settings.findViewById(R.id.settingsIgnoreInternet).performClick();
        assertTrue(gt.getThisBoolean("enablealbum", false));
        assertTrue(gt.getThisBoolean("ignoreconnection", false));
        settings.findViewById(R.id.settingAutoReconnect).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.ignoreHolder).getVisibility());
        // Reading with a default of true and getting false proves false was written, for
        // auto-reconnect and for the ignore flag just turned on.
        assertFalse(gt.getThisBoolean("autoconnect", true));
        assertFalse(gt.getThisBoolean("ignoreconnection", true));
        settings.findViewById(R.id.settingsAutoPlay).performClick();
        assertTrue(gt.getThisBoolean("autoplay", false));

        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        // A fresh screen shows autoplay on, reconnect off, ignore off and album on.
        assertEquals("true false false true", states(again));
        assertEquals(View.GONE, again.findViewById(R.id.ignoreHolder).getVisibility());
    }

    private static String states(Settings s) {
        StringBuilder b = new StringBuilder();
        // The order here is the order of the words in the expected strings.
        for (int id : new int[]{R.id.settingsAutoPlay, R.id.settingAutoReconnect, R.id.settingsIgnoreInternet, R.id.settingsAlbumCover})
            b.append(b.length() > 0 ? " " : "").append(((Switch) s.findViewById(id)).isChecked());
        return b.toString();
    }
}
