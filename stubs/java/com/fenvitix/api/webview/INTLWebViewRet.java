// Stand-in for the INTL SDK's web view message (com.fenvitix.api.webview).
package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;

public class INTLWebViewRet extends INTLResult {
    public int msg_type_;
    public String msg_json_data_ = "";

    public INTLWebViewRet(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
