/*
 * Wraps the application's private SharedPreferences file with typed getters and setters. Each
 * setter opens a fresh editor for a single key. Each getter returns the given default when the key
 * is missing.
 */
package ru.priridex.cesarconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.priridex.cesarconnect.Constants;

/**
 * Typed access to the application preferences file Constants.PREFS_NAME. Every change is written
 * with commit(), so it is stored before the call returns and other threads read it at once.
 */
public class SharedPreferencesHelper {
    private SharedPreferences preferences;

    public SharedPreferencesHelper(Context context) {
        // MODE_PRIVATE makes the file readable only by this application.
        preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit() writes synchronously and returns whether it succeeded. That boolean is not
        // passed back to the caller.
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type, for
     * example a value saved with setLong.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
