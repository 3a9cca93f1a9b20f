/*
 * Thin wrappers that send info, error and warning messages to android.util.Log under one fixed
 * tag.
 */
package com.mivavel.location;

import android.util.Log;

public class Logger {
    private static final String TAG = "com.jy.location";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
