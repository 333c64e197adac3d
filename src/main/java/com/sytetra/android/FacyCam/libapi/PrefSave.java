/*
 * Static wrapper over the private SharedPreferences file named "FacyCam". init must run before any
 * get or set, because prefs is null until then. The setters use apply, so a value can be read back
 * at once while the disk write happens in the background.
 */
package com.sytetra.android.FacyCam.libapi;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class PrefSave {

    private static final PrefSave instance = new PrefSave();
    private static SharedPreferences prefs;

    public static PrefSave getInstance() {
        return instance;
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("FacyCam", Context.MODE_PRIVATE);
    }

    /**
     * The default is returned only when the key is absent. If the key was stored with a different
     * type, SharedPreferences throws ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Returns null when the key was never set. */
    public static String getStr(String key) {
        return prefs.getString(key, null);
    }

    public static void setStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
