package com.tencent.gamematrixsdk.msg;

/**
 * Stand-in for the cloud-gaming SDK's device info: the device the player plays on.
 */
public class DeviceInfo {
    public String type;
    public int width;
    public int height;
    public String ipAddr;
    public String uevent;
    public String os;
    public String imei;
    public String qimei;
    public String xid;
    public String extra;
}
