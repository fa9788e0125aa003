package org.fmod;

import android.content.Context;

/**
 * Stand-in for FMOD's Java side: the native audio engine asks it for the application context
 * between init and close.
 */
public class FMOD {
    private static Context gContext = null;

    public static void init(Context context) {
        gContext = context.getApplicationContext();
    }

    public static void close() {
        gContext = null;
    }
}
