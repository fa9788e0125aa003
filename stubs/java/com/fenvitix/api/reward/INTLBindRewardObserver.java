// Stand-in for the INTL SDK's bind-reward observer (com.fenvitix.api.reward).
package com.fenvitix.api.reward;

public interface INTLBindRewardObserver {
    void onBindRewardResultNotify(INTLBindRewardResult result);
}
