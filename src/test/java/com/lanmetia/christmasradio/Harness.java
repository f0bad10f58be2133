package com.lanmetia.christmasradio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.lanmetia.services.MainRadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import stubserver.DatabaseServer;
import stubserver.LastFmServer;
import stubserver.MailerServer;
import stubserver.StoreServer;
import stubserver.StreamServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loopback stand-ins of a test run, and the host's part: the bound service and waiting. */
public class Harness {
    public static final String STATION = "radiolist/christmasradio/stations/christmasradio/";
    public static DatabaseServer db;
    public static StreamServer stream;
    public static MailerServer mailer;
    public static LastFmServer lastFm;
    public static StoreServer store;
    public static ServiceController<MainRadioService> service;

    /** Starts the servers once per class loader and gives the station this run's addresses. */
    public static synchronized void servers() throws Exception {
        if (db == null) {
            db = new DatabaseServer().start();
            stream = new StreamServer(1000, 3000).start();
            mailer = new MailerServer().start();
            lastFm = new LastFmServer().start();
            store = new StoreServer().start();
        }
        db.put(STATION + "stream1", stream.url("stream1"));
        db.put(STATION + "stream2", stream.url("stream2"));
        db.put(STATION + "suggestion_hash", Base64.encodeToString(mailer.url().getBytes(), Base64.NO_WRAP));
        System.setProperty("radio.database.url", db.url());
        System.setProperty("radio.lastfm.url", lastFm.url());
        System.setProperty("radio.store.url", store.url());
    }

    /** Creates MainRadioService and hands its binder to the bind intent, as Android does. */
    public static ServiceController<MainRadioService> bindService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MainRadioService> service = Robolectric.buildService(MainRadioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainRadioService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Starts MainActivity; as on a phone, its bind creates the service once the screen is up, so
     * the service's first broadcasts (DATA_DOWNLOAD, DATA_UPDATED) find the screen's receiver.
     */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MainRadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainRadioService.class), service.get().onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent)
                .create().start().postCreate(null).resume();
        service.create();
        return main.visible();
    }

    /** Idles the main looper until the condition holds, for background threads to report. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
