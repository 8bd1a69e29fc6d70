/*
 * Wraps one private preferences file in static calls. init must run first, or every other call
 * throws NullPointerException on the unset field.
 */
package com.garnoza.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("garnoza", Context.MODE_PRIVATE);
    }

    public static String getStringSinglePrefs(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setStringSinglePref(String key, String value) {
        // apply returns before the write reaches disk, but later reads already see the value.
        preferences.edit().putString(key, value).apply();
    }

    public static void removeSinglePref(String key) {
        preferences.edit().remove(key).apply();
    }
}
