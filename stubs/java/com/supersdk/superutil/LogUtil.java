package com.supersdk.superutil;

import android.util.Log;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public class LogUtil {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
