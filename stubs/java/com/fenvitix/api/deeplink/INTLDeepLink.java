// Stand-in for the INTL SDK's deep links (com.fenvitix.api.deeplink.INTLDeepLink). No deep-link
// observer is registered in this project: a received link is written to the log.
package com.fenvitix.api.deeplink;

import com.fenvitix.foundation.INTLLog;

public class INTLDeepLink {
    public static void receive(String url) {
        INTLLog.i("deep link received " + url);
    }
}
