/*
 * Writes ints into the app's default shared preferences, and apply saves them in the background.
 * getInstance returns a new wrapper on each call, but every wrapper writes to that same file.
 */
package com.fentetro.nastarecipe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public void setValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
