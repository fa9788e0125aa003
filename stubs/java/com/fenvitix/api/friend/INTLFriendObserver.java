// Stand-in for the INTL SDK's friends observer (com.fenvitix.api.friend).
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

public interface INTLFriendObserver {
    void onQueryFriendNotify(INTLFriendResult result);

    void onBaseRetNotify(INTLResult result);
}
