// Stand-in for the INTL SDK's Facebook helper (com.fenvitix.common.FacebookUtil): starts the
// Facebook SDK with the app id of the FACEBOOK_APP_ID setting.
package com.fenvitix.common;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;

public class FacebookUtil {
    public static void initialize(String seqID) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.w("[ " + seqID + " ] Facebook initialize needs INTLSDK.initialize first");
            return;
        }
        String appID = INTLConfig.getConfig("FACEBOOK_APP_ID", "");
        try {
            FacebookSdk.setApplicationId(appID);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
            INTLLog.i("[ " + seqID + " ] Facebook initialize with app id : " + appID);
        } catch (Exception e) {
            INTLLog.w("[ " + seqID + " ] Facebook initialize failed : " + e.getMessage());
        }
    }
}
