// Stand-in for the INTL SDK's friends API (com.fenvitix.api.friend.INTLFriend). The channels'
// apps and friend lists are not here: a share or message answers once (its extra as the
// result's), and a query answers once with no friends.
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;

public class INTLFriend {
    private static INTLFriendObserver observer;

    public static void setFriendObserver(INTLFriendObserver friendObserver) {
        observer = friendObserver;
    }

    private static void sent(int methodId, INTLFriendReqInfo reqInfo, String channel) {
        INTLLog.i("friend " + methodId + " channel " + channel + " type " + reqInfo.type_ + " title " + reqInfo.title_
                + " link " + reqInfo.link_);
        INTLResult result = new INTLResult(methodId, 0);
        result.extra_json_ = reqInfo.extra_json_;
        if (observer != null) {
            observer.onBaseRetNotify(result);
        }
    }

    public static void share(INTLFriendReqInfo reqInfo, String channel) {
        sent(1401, reqInfo, channel);
    }

    public static void sendMessage(INTLFriendReqInfo reqInfo, String channel) {
        sent(1402, reqInfo, channel);
    }

    public static void queryFriends(int page, int count, boolean isInGame, String channel, String extraJson, String areaId) {
        INTLFriendResult result = new INTLFriendResult(1403, 0);
        result.extra_json_ = extraJson;
        if (observer != null) {
            observer.onQueryFriendNotify(result);
        }
    }
}
