// Stand-in for the INTL SDK's device-level result (com.fenvitix.api.analytics).
package com.fenvitix.api.analytics;

import com.fenvitix.api.INTLResult;

public class INTLDeviceLevelResult extends INTLResult {
    public int device_level_;

    public INTLDeviceLevelResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
