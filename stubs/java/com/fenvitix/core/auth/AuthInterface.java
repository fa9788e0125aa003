// Stand-in for the INTL SDK's sign-in plug-in interface (com.fenvitix.core.auth): what the core
// calls on a sign-in channel.
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

public interface AuthInterface {
    void login(INTLBaseParams params, String permission);

    void logout(INTLBaseParams params);

    int getAuthOverTime();
}
