// Stand-in for the INTL SDK's push token store (com.fenvitix.core.push.PushTokenManager): keeps
// the latest push token in the app's preferences "INTLPushToken".
package com.fenvitix.core.push;

import android.app.Activity;
import android.content.Context;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

public class PushTokenManager {
    private static final PushTokenManager instance = new PushTokenManager();

    public static PushTokenManager getInstance() {
        return instance;
    }

    public void refreshToken(String token) {
        INTLLog.i("push token refreshed : " + token);
        Activity activity = INTLSDK.getActivity();
        if (activity != null) {
            activity.getSharedPreferences("INTLPushToken", Context.MODE_PRIVATE).edit()
                .putString("token", token).apply();
        }
    }
}
