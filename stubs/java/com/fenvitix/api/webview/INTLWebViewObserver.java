// Stand-in for the INTL SDK's web view observer (com.fenvitix.api.webview).
package com.fenvitix.api.webview;

public interface INTLWebViewObserver {
    void onWebViewOptNotify(INTLWebViewRet result);
}
