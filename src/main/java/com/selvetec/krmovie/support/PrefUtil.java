/*
 * Stores a string in the default shared preferences; apply writes to disk in the background, while
 * reads see the new value at once.
 */
package com.selvetec.krmovie.support;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtil {
    public static void setStringSharedPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
