// Stand-in for the INTL SDK's sign-in observer (com.fenvitix.api.auth).
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

public interface INTLAuthObserver {
    void onAuthResultNotify(INTLAuthResult result);

    void onAccountResultNotify(INTLAccountResult result);

    void onBaseResultNotify(INTLResult result);
}
