package com.galrevio.supermarket.model.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrevio.supermarket.base.SupermarketApplication;

/**
 * Reads and writes the app's key-value settings (login state, user profile, language) in its
 * SharedPreferences.
 */
public class SharedPreferenceManager {
    private static final String PREFS_NAME = "supermarket_prefs";
    /**
     * Holds no state of its own; every read and write goes through prefs().
     */
    private static final SharedPreferenceManager INSTANCE = new SharedPreferenceManager();

    private SharedPreferenceManager() {
    }

    public static SharedPreferenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call from the current application context, so a new Application (as in
     * each Robolectric test) gets its own preferences.
     */
    private SharedPreferences prefs() {
        // Must not run before SupermarketApplication.onCreate, since getContext() is null until
        // then.
        return SupermarketApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        // Read a key with the getter of the type it was stored as; another type throws
        // ClassCastException.
        prefs().edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
