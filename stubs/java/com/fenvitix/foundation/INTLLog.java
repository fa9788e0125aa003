// Stand-in for the INTL SDK's log helper (com.fenvitix.foundation.INTLLog): writes to the Android
// log under the tag "INTL".
package com.fenvitix.foundation;

import android.util.Log;

public class INTLLog {
    public static final String TAG = "INTL";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
