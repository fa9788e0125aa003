// Stand-in for the INTL SDK's friends result (com.fenvitix.api.friend).
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

import java.util.ArrayList;
import java.util.List;

public class INTLFriendResult extends INTLResult {
    public List<INTLPersonInfo> friend_info_list_ = new ArrayList<>();

    public INTLFriendResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
