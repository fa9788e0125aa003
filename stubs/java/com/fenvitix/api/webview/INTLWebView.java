// Stand-in for the INTL SDK's web view (com.fenvitix.api.webview.INTLWebView). INTL's web view
// page is not here: a url opens in the device's viewer for it, and a call into the page's script
// comes back once as the page's message with the call's parameters. No login token is here to
// add to a url.
package com.fenvitix.api.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

public class INTLWebView {
    private static INTLWebViewObserver observer;

    public static void setWebViewObserver(INTLWebViewObserver webViewObserver) {
        observer = webViewObserver;
    }

    public static String getEncryptUrl(String url) {
        return url;
    }

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseUrlEncode,
                               boolean isBrowser, String extraJson) {
        INTLLog.i("openUrl " + url + " screenType " + screenType + " fullScreen " + isFullScreen + " browser " + isBrowser);
        Activity activity = INTLSDK.getActivityCur();
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                INTLLog.w("openUrl failed: " + e.getMessage());
            }
        }
    }

    public static void callJS(String jsonJsParam) {
        INTLWebViewRet ret = new INTLWebViewRet(1601, 0);
        ret.msg_json_data_ = jsonJsParam;
        if (observer != null) {
            observer.onWebViewOptNotify(ret);
        }
    }
}
