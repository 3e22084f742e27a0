/*
 * Wraps the app's default SharedPreferences to read and write int, string and boolean values by
 * key. Writes throw NullPointerException for a null key (and for a null string value) before any
 * edit starts, then save with apply. Reads give a fixed default when a key is absent.
 */
package com.dranozo.san.calcula.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String name) {
        // Returns 8 when the key has never been stored.
        return prefs.getInt(name, 8);
    }

    public void putInt(String key, int value) {
        checkKey(key);
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value straight away.
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String name) {
        // A missing key reads as an empty string.
        return prefs.getString(name, "");
    }

    public boolean getBoolean(String key) {
        // A missing key reads as true.
        return prefs.getBoolean(key, true);
    }

    /**
     * Throws before an editor is opened, so a null key leaves stored values unchanged.
     */
    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public void checkValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
