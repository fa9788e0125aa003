// Stand-in for the INTL SDK's location API (com.fenvitix.api.lbs.INTLLBS). The location backend
// is not here: a request answers once, with no region known.
package com.fenvitix.api.lbs;

public class INTLLBS {
    private static INTLLBSObserver observer;

    public static void setLBSObserver(INTLLBSObserver lbsObserver) {
        observer = lbsObserver;
    }

    public static void requestIPInfo() {
        if (observer != null) {
            observer.onIPInfoResultNotify(new INTLLBSIPInfoResult(1301, 0));
        }
    }
}
