package com.lanmetia.utilities;

import com.lanmetia.christmasradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetThisTest {
    private final GetThis gt = new GetThis(RuntimeEnvironment.getApplication());

    @Test
    public void unsetNumbersAreZeroAndThemesFallBackToTheDefaultColour() {
        assertEquals(0, gt.getThisInt("orientation"));
        assertEquals(0L, gt.getThisLong("lastwatcheds"));
        int[] red = {R.style.AppTheme_red, R.drawable.button_red, R.drawable.sp_red};
        assertArrayEquals(red, themes());
        gt.saveThisString("themecolor", "teal");
        assertArrayEquals(new int[]{R.style.AppTheme_teal, R.drawable.button_teal, R.drawable.sp_teal}, themes());
        gt.saveThisString("themecolor", "nosuchcolour");
        assertArrayEquals(red, themes());
    }

    /** Streams count up to the first missing or empty one; reconnect rotates after lastserver. */
    @Test
    public void streamCountAndServerRotation() {
        gt.saveThisString("stream1", "a");
        gt.saveThisString("stream2", "b");
        gt.saveThisString("stream3", "");
        gt.saveThisString("stream4", "d");
        assertEquals(2, gt.getStreamCount());
        gt.saveThisString("stream3", "c");
        assertEquals(4, gt.getStreamCount());

        assertEquals(1, gt.getRotateServer(3));
        gt.saveThisString("lastserver", "b");
        StringBuilder picks = new StringBuilder();
        for (int i = 0; i < 4; i++) {  // as MainRadioService.reconnect: pick, then store it as lastserver
            int pick = gt.getRotateServer(3);
            picks.append(pick);
            gt.saveThisString("lastserver", gt.getThisString("stream" + pick, ""));
        }
        assertEquals("3123", picks.toString());
        gt.saveThisString("lastserver", "a");  // the user chose server 1 in between
        assertEquals(2, gt.getRotateServer(3));
        gt.saveThisString("lastserver", "gone");
        assertEquals(1, gt.getRotateServer(3));
    }

    private int[] themes() {
        return new int[]{gt.getTheme(), gt.getButtonTheme(), gt.getGradientTheme()};
    }
}
