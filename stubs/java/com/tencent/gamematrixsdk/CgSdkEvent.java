package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

/**
 * Stand-in for the cloud-gaming SDK's event listener.
 */
public interface CgSdkEvent {
    void onClientEvent(String params);

    void onCloudInfo(CloudInfo cloudinfo);

    void onDeviceInfo(DeviceInfo deviceInfo);

    void onLoginRet(String ret);

    void onMidasPayRet(String ret);
}
