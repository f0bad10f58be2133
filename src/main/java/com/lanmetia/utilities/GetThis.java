package com.lanmetia.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio._Config;

/**
 * The app's stored settings and station data (the default SharedPreferences), plus the resources
 * of the stored theme colour. Values are written with commit() so a read right after sees them.
 */
public class GetThis {
    private static final String TAG = "GetThis";
    private final SharedPreferences prefs;

    public GetThis(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getThisString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getThisBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getThisInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getThisLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void saveThisString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void saveThisInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void saveThisLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    // tag names the caller in the log.
    public void saveThisBoolean(String key, boolean value, String tag) {
        prefs.edit().putBoolean(key, value).commit();
        Log.d(tag, key + " = " + value);
    }

    /** R.style.AppTheme_<colour> of the stored theme colour. */
    public int getTheme() {
        return themeResource(R.style.class, "AppTheme_");
    }

    /** R.drawable.button_<colour>: pressed = colorPrimaryDark, normal = colorPrimary. */
    public int getButtonTheme() {
        return themeResource(R.drawable.class, "button_");
    }

    public int getPlayerButtonTheme() {
        return themeResource(R.drawable.class, "button_");
    }

    /** R.drawable.sp_<colour>, the background of the player, the app bar and the drawer header. */
    public int getGradientTheme() {
        return themeResource(R.drawable.class, "sp_");
    }

    // Looks the id up in the R class; a colour without resources falls back to the default colour.
    private int themeResource(Class<?> type, String prefix) {
        String defaultColor = new _Config().getDefaultColor();
        for (String color : new String[]{getThisString("themecolor", defaultColor), defaultColor}) {
            try {
                return type.getField(prefix + color).getInt(null);
            } catch (Exception e) {
                Log.d(TAG, "No " + prefix + color);
            }
        }
        return 0;
    }

    /** Counts stream1, stream2, ... up to the first one missing or empty. */
    public int getStreamCount() {
        int count = 0;
        while (!"".equals(getThisString("stream" + (count + 1), "")))
            count++;
        return count;
    }

    /**
     * The next server to try, 1-based: the one after the stream stored in "lastserver" (the one
     * that just ended or failed; reconnect stores each pick there too), or 1 when lastserver is
     * none of stream1..count. It keeps no counter of its own, so a server the user picked in
     * between is followed as well.
     */
    public int getRotateServer(int count) {
        if (count < 1)
            return 1;
        String lastserver = getThisString("lastserver", "");
        int current = 0;
        for (int i = 1; i <= count; i++) {
            if (!"".equals(lastserver) && lastserver.equals(getThisString("stream" + i, "")))
                current = i;
        }
        return current % count + 1;
    }

    /**
     * The service calls it once a stream plays. The rotation follows "lastserver" and keeps no
     * state, so there is nothing to reset.
     */
    public void resetCounter() {
    }
}
