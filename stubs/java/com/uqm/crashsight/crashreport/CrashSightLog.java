package com.uqm.crashsight.crashreport;

import android.util.Log;

/**
 * Stand-in for the crash-report SDK's log: each line goes to the Android log at its level.
 */
public class CrashSightLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
