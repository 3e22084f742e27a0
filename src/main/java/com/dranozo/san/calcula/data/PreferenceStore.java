package com.dranozo.san.calcula.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private SharedPreferences prefs;
    private String key = "";

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Absent names read as 8, not 0, so callers cannot tell a stored 8 from a missing entry.
     */
    public int getInt(String name) {
        return prefs.getInt(name, 8);
    }

    public void setInt(String s, int value) {
        // A null key fails with NullPointerException before any editor is opened; apply() then
        // writes asynchronously and reports no failure.
        checkKey(s);
        prefs.edit().putInt(s, value).apply();
    }

    public void setString(String s, String value) {
        checkKey(s);
        // Null values are rejected, so strings stored through here never read back as null.
        checkValue(value);
        prefs.edit().putString(s, value).apply();
    }

    public void setBoolean(String s, boolean value) {
        checkKey(s);
        prefs.edit().putBoolean(s, value).apply();
    }

    public void putInt(String s, int value) {
        setInt(s, value);
    }

    public void putString(String s, String value) {
        setString(s, value);
    }

    public void putBoolean(String s, boolean value) {
        setBoolean(s, value);
    }

    public String getString(String name) {
        return prefs.getString(name, "");
    }

    public boolean getBoolean(String key) {
        // Absent names read as true.
        return prefs.getBoolean(key, true);
    }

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
