// Stand-in for the INTL SDK's location observer (com.fenvitix.api.lbs).
package com.fenvitix.api.lbs;

public interface INTLLBSObserver {
    void onIPInfoResultNotify(INTLLBSIPInfoResult result);
}
