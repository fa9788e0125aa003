// Stand-in for the INTL SDK's directory (server list) API (com.fenvitix.api.dir.INTLDir).
package com.fenvitix.api.dir;

public class INTLDir {
    private static INTLDirObserver observer;

    public static void setDirObserver(INTLDirObserver dirObserver) {
        observer = dirObserver;
    }
}
