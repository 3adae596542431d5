/*
 * Holds one app-wide SharedPreferences for the private file "tjxtv". init must run with a Context
 * first; until then getSharedPreferences returns null.
 */
package com.telridex.tjxtv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: settings and the daily counts.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil ourInstance = new SharedPreferencesUtil();
    private SharedPreferences mSharedPreferences;

    public static SharedPreferencesUtil getInstance() {
        return ourInstance;
    }

    private SharedPreferencesUtil() {
    }

    public void init(Context context) {
        // The tests and AppStart write settings straight into this same file name before launching
        // the activity.
        mSharedPreferences = context.getSharedPreferences("tjxtv", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}
