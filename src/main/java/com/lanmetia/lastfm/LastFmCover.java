/*
 * Fetches the album cover bitmap for an artist and title from Last.fm. getCoverImageFromTrack
 * builds the track.getInfo query with enc, reads the JSON through get, picks the largest image
 * address and downloads it with get again. The static album field gets the album title only when
 * the cover decodes, so callers read album right after the call; any failure gives null and leaves
 * album empty.
 */
package com.lanmetia.lastfm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Looks up a track's album cover with Last.fm's track.getInfo method. The API address is the
 * system property radio.lastfm.url. Call it off the main thread.
 */
public class LastFmCover {

    /** The album title of the last successful lookup, "" otherwise. */
    public static String album = "";

    /**
     * Sizes from smallest to largest; the index is the rank compared below, and an unknown size
     * gets -1.
     */
    private static final List<String> SIZES = Arrays.asList("small", "medium", "large", "extralarge", "mega");

    public static Bitmap getCoverImageFromTrack(String apiKey, String artist, String title) {
        album = "";
        try {
            String base = System.getProperty("radio.lastfm.url", "https://ws.audioscrobbler.com/2.0/");
            String query = "?method=track.getInfo&api_key=" + enc(apiKey) + "&artist=" + enc(artist)
                    + "&track=" + enc(title) + "&format=json";
            JSONObject json = new JSONObject(new String(get(base + query), "UTF-8"));
            // Last.fm reports problems such as an unknown track with an error field, and get also
            // reads the error body, so the error arrives here as JSON.
            if (json.has("error")) {
                return null;
            }
            JSONObject albumJson = json.getJSONObject("track").optJSONObject("album");
            if (albumJson == null) {
                return null;
            }
            JSONArray images = albumJson.optJSONArray("image");
            String best = null;
            int bestRank = -1;
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                String url = image.optString("#text", "");
                int rank = SIZES.indexOf(image.optString("size", ""));
                // With >=, a later image of equal rank wins, and an image of unknown size (-1) is
                // taken only until one of known size is seen. Example: small, extralarge, then a
                // size-less entry gives extralarge.
                if (!url.isEmpty() && rank >= bestRank) {
                    best = url;
                    bestRank = rank;
                }
            }
            if (best == null) {
                return null;
            }
            byte[] bytes = get(best);
            // Empty or non-image bytes decode to null, which is returned with album still empty.
            Bitmap cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (cover != null) {
                album = albumJson.optString("title", "");
            }
            return cover;
        } catch (Exception e) {
            e.printStackTrace();
            album = "";
            return null;
        }
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value.trim(), "UTF-8");
    }

    private static byte[] get(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // For status 400 and above the error body is read, so the caller can parse Last.fm's
            // error JSON; a missing stream yields an empty array.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
