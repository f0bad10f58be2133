// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database client).
// A reference is a path. A single-value read does GET <radio.database.url>/<path>.json on a
// background thread, parses the answer with org.json and reports on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DatabaseReference {
    /** System property holding the base URL of the database's REST form, e.g. http://127.0.0.1:PORT */
    public static final String URL_PROPERTY = "radio.database.url";

    private final String path; // "" for the root, else "a/b/c"

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // A null path is treated as empty here, and characters such as '.', '#', '$', '[' and ']'
        // pass unchecked, where Firebase's client throws for them.
        String p = pathString == null ? "" : pathString.replaceAll("^/+|/+$", "");
        if (p.isEmpty()) {
            return this;
        }
        return new DatabaseReference(path.isEmpty() ? p : path + "/" + p);
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public OnDisconnect onDisconnect() {
        // The returned object has no operations here, unlike Firebase's OnDisconnect, which queues
        // writes the server makes when the client drops.
        return new OnDisconnect();
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final String base = System.getProperty(URL_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            deliverError(listener);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(restUrl(base)).openConnection();
                    // Here a connection or read taking over 10 s ends in onCancelled, while
                    // Firebase's client keeps waiting for its connection before it reports.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        deliverError(listener);
                        return;
                    }
                    String body = readAll(connection.getInputStream()).trim();
                    Object json = body.isEmpty() ? null : new JSONTokener(body).nextValue();
                    final DataSnapshot snapshot = new DataSnapshot(getKey(), DataSnapshot.toJava(json));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (Exception e) {
                    deliverError(listener);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "firebase-stub-read");
        thread.setDaemon(true);
        thread.start();
    }

    private String restUrl(String base) throws Exception {
        StringBuilder url = new StringBuilder(base.trim().replaceAll("/+$", ""));
        url.append('/');
        if (!path.isEmpty()) {
            String[] segments = path.split("/");
            for (int i = 0; i < segments.length; i++) {
                if (i > 0) {
                    url.append('/');
                }
                url.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            }
        }
        return url.append(".json").toString();
    }

    private static void deliverError(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(new DatabaseError());
            }
        });
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
