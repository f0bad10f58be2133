/*
 * Checks two list adapters by calling getView directly, with no list on screen. ImageAdapter
 * builds grid cells from three parallel lists of keys, values and drawables. CallTextAdapter
 * builds phone rows whose Call button starts a dial intent and whose SMS button starts an SMS
 * intent. Each test passes the first view back as convertView, which shows that a recycled view is
 * filled again for its new position and does not keep the old content.
 */
package com.lanmetia.utilities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;
import com.lanmetia.social.ImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity and
     * recorded intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Given to getView as the parent for inflation, but never added to the activity.
     */
    private final FrameLayout parent = new FrameLayout(activity);

    /** Each cell shows its own key, value and image, also in a recycled cell. */
    @Test
    public void imageAdapterCells() {
        // The three lists have the same length, and index i of each list forms cell i.
        ImageAdapter adapter = new ImageAdapter(activity, new ArrayList<>(Arrays.asList("Phone", "Mail")),
                new ArrayList<>(Arrays.asList("0123", "a@b.c")), new ArrayList<>(Arrays.asList(R.drawable.btn_call, R.drawable.btn_sms)));
        View cell = adapter.getView(0, null, parent);
        assertEquals("Phone 0123 " + R.drawable.btn_call, cell(cell));
        // The first cell is passed back as convertView, and it must now show the second entry's
        // key, value and image.
        assertEquals("Mail a@b.c " + R.drawable.btn_sms, cell(adapter.getView(1, cell, parent)));
    }

    /** A row shows the number and dials it; only a mobile number gets SMS, also in a recycled row. */
    @Test
    public void callTextAdapterRows() {
        CallTextAdapter adapter = new CallTextAdapter(activity, new ArrayList<>(Arrays.asList(
                new CallTextAdapterNumbers("0123", "landline"), new CallTextAdapterNumbers("0789", "mobile"))), "");
        // The mobile row is built first, so when this view is recycled for the landline the SMS
        // button must go from VISIBLE back to GONE.
        View row = adapter.getView(1, null, parent);
        assertEquals("0789", ((TextView) row.findViewById(R.id.dialog_calltext_action_phoneNumber)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dialog_calltext_actionSMS).getVisibility());
        row.findViewById(R.id.dialog_calltext_actionSMS).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:0789", sms.getDataString());

        row = adapter.getView(0, row, parent);
        assertEquals("0123", ((TextView) row.findViewById(R.id.dialog_calltext_action_phoneNumber)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.dialog_calltext_actionSMS).getVisibility());
        row.findViewById(R.id.dialog_calltext_actionCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123", dial.getDataString());
    }

    /**
     * Joins key, value and the image's source resource id with spaces, for example "Phone 0123 "
     * followed by the btn_call id.
     */
    private static String cell(View v) {
        return ((TextView) v.findViewById(R.id.grid_item_key)).getText() + " "
                + ((TextView) v.findViewById(R.id.grid_item_value)).getText() + " "
                + shadowOf(((ImageView) v.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId();
    }
}
