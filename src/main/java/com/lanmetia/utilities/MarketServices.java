/*
 * Compares the installed versionName with the version on the app's store page and, when the
 * store's is newer, asks the user whether to open the store. checkVersion does the network read
 * and the comparison on a new thread, then posts showDialog to the UI thread. locale chooses the
 * page language and level how many version parts count; set both before checkVersion, since the
 * thread reads them later. Any failure along the way is only logged, and no dialog appears.
 */
package com.lanmetia.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the app's store page for a newer version and, when there is one, offers to open the
 * store. The store page base address is the system property radio.store.url.
 */
public class MarketServices {

    /**
     * Takes the dotted number after the page's softwareVersion property; group 1 holds only digits
     * and dots, so each store part is digits only.
     */
    private static final Pattern VERSION =
            Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9]+(?:\\.[0-9]+)*)\\s*<");

    private final Activity activity;
    private String locale = "en";
    private int level = 0;

    public MarketServices(Activity activity) {
        this.activity = activity;
    }

    public MarketServices locale(String locale) {
        this.locale = locale;
        return this;
    }

    public MarketServices level(int level) {
        this.level = level;
        return this;
    }

    public void checkVersion() {
        final String pkg = activity.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String installed = activity.getPackageManager().getPackageInfo(pkg, 0).versionName;
                    String store = storeVersion(pkg);
                    if (store != null && installed != null && isNewer(store, installed)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(pkg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private String storeVersion(String pkg) throws Exception {
        URL url = new URL(storeBase() + "?id=" + URLEncoder.encode(pkg, "UTF-8")
                + "&hl=" + URLEncoder.encode(locale, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200, or a page without the version pattern, gives null and so
            // no dialog.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                page.append(line).append('\n');
            }
            in.close();
            Matcher m = VERSION.matcher(page);
            return m.find() ? m.group(1) : null;
        } finally {
            conn.disconnect();
        }
    }

    private static String storeBase() {
        return System.getProperty("radio.store.url", "https://play.google.com/store/apps/details");
    }

    /**
     * Compares major, minor and revision at level 0 (revision), major and minor at 1 (minor), the
     * major number only at 2 (major); true when the store's are greater.
     */
    private boolean isNewer(String store, String installed) {
        String[] s = store.split("\\.");
        String[] i = installed.trim().split("\\.");
        // Parts compared: 3 at level 0, 2 at level 1, 1 at level 2 or higher. A missing part
        // counts as 0, so 2.1 equals 2.1.0. Example: store 2.1.0 against installed 2.0.5-beta is
        // newer at level 0 (1 > 0) but not at level 2 (2 = 2).
        for (int n = 0; n < 3 - Math.min(level, 2); n++) {
            int a = n < s.length ? Integer.parseInt(s[n]) : 0;
            // Installed parts may carry suffixes, so only their leading digits are read; a part
            // with none counts as 0.
            int b = n < i.length ? number(i[n]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int number(String part) {
        Matcher m = Pattern.compile("^[0-9]+").matcher(part);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    private void showDialog(final String pkg) {
        // The screen may have closed while the thread ran, and no dialog is built for a finishing
        // activity.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A newer version of this app is available in the store.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(storeBase() + "?id=" + pkg)));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
