// Stand-in for the INTL SDK's bind-reward result (com.fenvitix.api.reward).
package com.fenvitix.api.reward;

import com.fenvitix.api.INTLResult;

public class INTLBindRewardResult extends INTLResult {
    public String content_ = "";
    public String image_ = "";

    public INTLBindRewardResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
