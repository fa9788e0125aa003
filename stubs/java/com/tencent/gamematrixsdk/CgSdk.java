package com.tencent.gamematrixsdk;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud-gaming SDK. The game does not run in a cloud here: register reports this
 * device and no cloud device, and each login, game event or pay request is answered once, at once,
 * through the registered listener, from the request: not done, as there is no cloud host (a pay is
 * never made). Properties are kept.
 */
public class CgSdk {
    private static final String TAG = "CgSdk";
    /** The result of a request that needs a cloud host. */
    public static final int RET_NOT_IN_CLOUD = -1;

    private static final CgSdk instance = new CgSdk();

    private final Map<String, String> props = new HashMap<>();
    private CgSdkEvent listener;

    public static CgSdk getInstance() {
        return instance;
    }

    public void init() {
        Log.i(TAG, "init");
    }

    public void register(CgSdkEvent event) {
        listener = event;
        var metrics = Resources.getSystem().getDisplayMetrics();
        var device = new DeviceInfo();
        device.type = Build.MODEL;
        device.width = metrics.widthPixels;
        device.height = metrics.heightPixels;
        device.ipAddr = "";
        device.uevent = "";
        device.os = "Android " + Build.VERSION.RELEASE;
        device.imei = "";
        device.qimei = "";
        device.xid = "";
        device.extra = "";
        event.onDeviceInfo(device);
        var cloud = new CloudInfo();
        cloud.deviceId = "";
        cloud.identity = "";
        event.onCloudInfo(cloud);
    }

    public synchronized String getProp(String key) {
        return props.get(key);
    }

    public synchronized void setProp(String key, String value) {
        props.put(key, value);
    }

    public String getVersion() {
        return "0.0.0";
    }

    public boolean isCloudGameEnv() {
        return false;
    }

    public void loginWith(String type) {
        if (listener != null) {
            listener.onLoginRet(notInCloud("type", type));
        }
    }

    public void sendGameEvent(String event) {
        if (listener != null) {
            listener.onClientEvent(notInCloud("event", event));
        }
    }

    public void startMidasPay(String params) {
        if (listener != null) {
            listener.onMidasPayRet(notInCloud("params", params));
        }
    }

    private static String notInCloud(String key, String value) {
        try {
            return new JSONObject().put(key, value).put("ret", RET_NOT_IN_CLOUD)
                    .put("msg", "not in a cloud game").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
