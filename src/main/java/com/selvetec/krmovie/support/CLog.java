/*
 * Writes debug output to Logcat under a fixed tag; a null message is logged as the text null.
 */
package com.selvetec.krmovie.support;

import android.util.Log;

public class CLog {
    private static final String TAG = "krmovie";

    public static void d(String msg) { d(TAG, msg); }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
}
