// Stand-in for the INTL SDK's analytics (com.fenvitix.api.analytics.INTLAnalytics). The analytics
// backends are not here: each report is written to the log. The device level is graded by the
// backend's rules, so none is known here (0, unknown), and a query answers that once.
package com.fenvitix.api.analytics;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLAnalytics {
    private static INTLDeviceLevelObserver observer;

    public static void init() {
        INTLLog.i("INTLAnalytics init");
    }

    public static void setDeviceLevelObserver(INTLDeviceLevelObserver deviceLevelObserver) {
        observer = deviceLevelObserver;
    }

    public static int getDeviceLevel() {
        return 0;
    }

    public static void queryDeviceLevel() {
        INTLDeviceLevelResult result = new INTLDeviceLevelResult(1201, 0);
        result.device_level_ = getDeviceLevel();
        if (observer != null) {
            observer.onDeviceLevelNotify(result);
        }
    }

    public static void reportEvent(String eventName, HashMap<String, String> params, String channel, String extraJson) {
        INTLLog.i("reportEvent " + eventName + " channel " + channel + " params " + params + " extra " + extraJson);
    }

    public static void PostFrameTimeInSession(float frameTime) {
        INTLLog.d("PostFrameTimeInSession " + frameTime);
    }
}
