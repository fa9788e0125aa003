// Stand-in for the INTL SDK's IP location result (com.fenvitix.api.lbs).
package com.fenvitix.api.lbs;

import com.fenvitix.api.INTLResult;

public class INTLLBSIPInfoResult extends INTLResult {
    public String region_ = "";
    public String alpha2_ = "";

    public INTLLBSIPInfoResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
