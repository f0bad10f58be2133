package com.lanmetia.christmasradio;

import android.app.ProgressDialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StationDataTest {
    ServiceController<MainRadioService> service;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Harness.servers();
        new GetThis(RuntimeEnvironment.getApplication()).saveThisBoolean("autoplay", false, "test");
        service = Harness.bindService();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void stationDataReachesTheScreen() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = main.get();
        Harness.waitFor("station name", () ->
                "Christmas Radio Sample".equals(((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString()));
        assertEquals("All Christmas, all day", ((TextView) activity.findViewById(R.id.toolbarSlogan)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaServerListButton).getVisibility());
    }
}
