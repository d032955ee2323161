package com.dorravik.sports.utils;

import android.util.Log;

/**
 * The app's log. A null message (e.getMessage() often is one) is logged as "null".
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
