/*
 * Checks MainActivity's store version check against the harness store. A newer store version shows
 * an update dialog whose positive button opens the app's market page. The same version, or a store
 * query that gets no usable answer, shows no dialog. storeBack puts the store version back after
 * each test.
 */
package com.lanmetia.christmasradio;

import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends MainScreen {
    static final String PKG = "com.lanmetia.christmasradio";

    @After
    public void storeBack() {
        // Restores the version after each test so that a raised version does not carry over into
        // later tests; sameVersionOrNoAnswerShowsNothing relies on this value.
        Harness.store.setVersion(PKG, "5.0.14");
    }

    /** The update dialog once MainActivity's store check has ended, or null. */
    static AlertDialog update() throws Exception {
        // The check is taken as finished once no live thread has a MarketServices frame on its
        // stack; the first AlertDialog still showing is then returned, or null when there is none.
        Harness.waitFor("version check", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MarketServices")));
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().orElse(null);
    }

    @Test
    public void newerStoreRevisionOffersTheStore() throws Exception {
        Harness.store.setVersion(PKG, "5.0.15");
        loaded();
        update().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + PKG, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionOrNoAnswerShowsNothing() throws Exception {
        loaded();
        assertNull(update());
        // A system property points the store query at a path under /missing, and a second
        // MainActivity is built so that the check runs again and gets no usable answer.
        System.setProperty("radio.store.url", Harness.store.url() + "/missing");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(update());
    }
}
