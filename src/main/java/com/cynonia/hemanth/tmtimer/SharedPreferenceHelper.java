/*
 * Reads and writes typed values in one private SharedPreferences file, "MY_PREFS", through
 * overloads chosen by the static type of the value or default passed in. Each getter returns the
 * supplied default when the key is missing. Each setter uses apply(), which updates the in-memory
 * values at once and writes to disk in the background, so a read right after a set sees the new
 * value. Reading a key with a type other than the one stored throws ClassCastException.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferenceHelper {

    private static final String PREF_FILE = "MY_PREFS";

    static String getSharedPreference(Context context, String property, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return preferences.getString(property, defaultValue);
    }

    static void setSharedPreference(Context context, String property, String value) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        preferences.putString(property, value);
        preferences.apply();
    }

    static int getSharedPreference(Context context, String property, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return preferences.getInt(property, defaultValue);
    }

    static void setSharedPreference(Context context, String property, int value) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        preferences.putInt(property, value);
        preferences.apply();
    }

    /**
     * The returned set should not be changed in place; callers such as openPurchasesActivity copy
     * it first.
     */
    static Set<String> getSharedPreference(Context context, String property, Set<String> defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return preferences.getStringSet(property, defaultValue);
    }

    static void setSharedPreference(Context context, String property, Set<String> value) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        preferences.putStringSet(property, value);
        preferences.apply();
    }

    static boolean getSharedPreference(Context context, String property, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return preferences.getBoolean(property, defaultValue);
    }

    static void setSharedPreference(Context context, String property, boolean value) {
        SharedPreferences.Editor preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        preferences.putBoolean(property, value);
        preferences.apply();
    }
}
