// Stand-in for the INTL SDK's device-level observer (com.fenvitix.api.analytics).
package com.fenvitix.api.analytics;

public interface INTLDeviceLevelObserver {
    void onDeviceLevelNotify(INTLDeviceLevelResult result);
}
