// Stand-in for the INTL SDK's push observer (com.fenvitix.api.push).
package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;

public interface INTLPushObserver {
    void onPushRetNotify(INTLPushResult result);

    void onBaseRetNotify(INTLResult result);
}
