// Stand-in for the INTL SDK's auto-login plug-in interface (com.fenvitix.core.auth): a sign-in
// channel that can sign in again by itself.
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

public interface AutoLoginInterface {
    void autoLogin(INTLBaseParams params, String log_info);
}
