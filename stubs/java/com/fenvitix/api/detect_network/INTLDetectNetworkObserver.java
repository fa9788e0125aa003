// Stand-in for the INTL SDK's network check observer (com.fenvitix.api.detect_network).
package com.fenvitix.api.detect_network;

import com.fenvitix.api.INTLResult;

public interface INTLDetectNetworkObserver {
    void onDetectNetworkNotify(INTLResult result);
}
