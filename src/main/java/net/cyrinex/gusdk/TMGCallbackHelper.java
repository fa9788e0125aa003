package net.cyrinex.gusdk;

import android.content.Intent;

/**
 * Reads the outcome of a voice event from the extras of its Intent.
 */
public class TMGCallbackHelper {

    public static class ParamsStruct {
        public int nErrCode;
        public String strErrMsg;
    }

    /**
     * nErrCode is the "result" extra, -1 when missing. strErrMsg is "error_info", empty when
     * missing.
     */
    public static ParamsStruct ParseIntentParams2(Intent data) {
        ParamsStruct params = new ParamsStruct();
        params.nErrCode = data.getIntExtra("result", -1);
        String errorInfo = data.getStringExtra("error_info");
        params.strErrMsg = errorInfo != null ? errorInfo : "";
        return params;
    }
}
