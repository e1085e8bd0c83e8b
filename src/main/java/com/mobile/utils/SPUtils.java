package com.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.launch.AppLaunchTracker;

/**
 * The app's settings in one SharedPreferences file. It reads the tracker's context, so it works
 * from attachBaseContext on, before the application itself is ready.
 */
public class SPUtils {
    public static final String FILE_NAME = "app_settings";

    private static SharedPreferences prefs() {
        return AppLaunchTracker.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; anything else as text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void clear(String key) {
        prefs().edit().remove(key).apply();
    }
}
