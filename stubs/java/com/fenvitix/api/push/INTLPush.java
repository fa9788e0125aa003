// Stand-in for the INTL SDK's push API (com.fenvitix.api.push.INTLPush). A request that no channel
// plug-in serves answers once through the observer (ret 0); the plug-ins' results and the
// notifications they receive come in through IT.onPluginRetCallback (deliver).
package com.fenvitix.api.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class INTLPush {
    private static INTLPushObserver observer;

    public static void setPushObserver(INTLPushObserver pushObserver) {
        observer = pushObserver;
    }

    /**
     * Runs the request of the channel's push plug-in (op "registerPush" with arg the account,
     * "unregisterPush", "setTag"/"deleteTag" with arg the tag, "addLocalNotification" with arg the
     * notification, "clearLocalNotifications") and returns true, or returns false where no plug-in
     * serves the channel. The plug-in answers through IT.onPluginRetCallback.
     */
    private static boolean plugin(String channel, INTLBaseParams params, String op, Object arg) {
        return com.fenvitix.core.PluginManager.push(channel, params, op, arg);
    }

    private static void request(int methodId, String channel, String op, Object arg) {
        INTLBaseParams params = new INTLBaseParams();
        params.method_id_ = methodId;
        params.seq_id_ = IT.createSequenceId();
        INTLLog.i("[ " + params.seq_id_ + " ] push " + op + " " + channel + " " + arg);
        if (!plugin(channel, params, op, arg)) {
            deliver(401, new INTLResult(methodId, 0));
        }
    }

    /** Where IT.onPluginRetCallback sends results of the 4xx observer ids. */
    public static void deliver(int observerId, INTLResult result) {
        if (observer == null) {
            INTLLog.w("no push observer for " + observerId);
        } else if (result instanceof INTLPushResult) {
            observer.onPushRetNotify((INTLPushResult) result);
        } else {
            observer.onBaseRetNotify(result);
        }
    }

    public static void registerPush(String channel, String account) {
        request(301, channel, "registerPush", account);
    }

    public static void unregisterPush(String channel) {
        request(302, channel, "unregisterPush", null);
    }

    public static void setTag(String channel, String tag) {
        request(303, channel, "setTag", tag);
    }

    public static void deleteTag(String channel, String tag) {
        request(304, channel, "deleteTag", tag);
    }

    public static void addLocalNotification(String channel, INTLLocalNotification notification) {
        request(305, channel, "addLocalNotification", notification);
    }

    public static void clearLocalNotifications(String channel) {
        request(306, channel, "clearLocalNotifications", null);
    }
}
