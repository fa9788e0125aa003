// Stand-in for the INTL SDK's NDKHelper (com.fenvitix.foundation): whether INTL's native core
// library can be loaded in this process.
package com.fenvitix.foundation;

public class NDKHelper {
    private static Boolean loaded;

    public static synchronized boolean checkSOLoaded() {
        if (loaded == null) {
            try {
                System.loadLibrary("INTLCore");
                loaded = true;
            } catch (Throwable e) {
                INTLLog.w("INTLCore not loaded: " + e.getMessage());
                loaded = false;
            }
        }
        return loaded;
    }
}
