// Stand-in for the INTL SDK's push plug-in interface (com.fenvitix.core.push): what the core calls
// on a push channel.
package com.fenvitix.core.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;

public interface PushInterface {
    void registerPush(INTLBaseParams params, String alias);

    void unregisterPush(INTLBaseParams params);

    void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification);

    void clearLocalNotifications(INTLBaseParams params);

    void setTag(INTLBaseParams params, String tag);

    void deleteTag(INTLBaseParams params, String tag);
}
