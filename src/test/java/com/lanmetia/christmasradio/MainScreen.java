package com.lanmetia.christmasradio;

import android.os.Looper;

import com.lanmetia.services.MainRadioService;
import com.lanmetia.utilities.GetThis;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** MainActivity started by its intent and bound to MainRadioService (autoplay off), for the player tests. */
public abstract class MainScreen {
    ServiceController<MainRadioService> service;
    ActivityController<MainActivity> main;
    GetThis gt;
    private final Map<String, String> restore = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Harness.servers();
        gt = new GetThis(RuntimeEnvironment.getApplication());
        gt.saveThisBoolean("autoplay", false, "test");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        restore.forEach((k, v) -> Harness.db.put(Harness.STATION + k, v));
    }

    /** Changes a child of the station in the database stand-in until the test ends (null removes it). */
    void station(String key, String value) {
        String old = Harness.db.getJson(Harness.STATION + key);
        restore.putIfAbsent(key, "null".equals(old) ? null : old.substring(1, old.length() - 1));
        Harness.db.put(Harness.STATION + key, value);
    }

    void launch() {
        main = Harness.launch(null);
        service = Harness.service;
    }

    /** The screen the user sees once the station data has arrived (after any recreate). */
    MainActivity loaded() throws Exception {
        launch();
        Harness.waitFor("station data", () -> gt.getThisString("name", null) != null);
        shadowOf(main.get()).clearNextStartedActivities(); // the permission request
        return main.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
