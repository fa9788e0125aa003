package com.tencent.gamematrixsdk.msg;

/**
 * Stand-in for the cloud-gaming SDK's cloud info: the cloud device the game runs on.
 */
public class CloudInfo {
    public String deviceId;
    public String identity;
}
