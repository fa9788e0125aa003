/*
 * Wraps the CgSdk cloud-gaming SDK behind JSON-shaped calls. Outgoing requests read their
 * arguments from a JSONObject and forward them to the SDK. Incoming SDK events arrive on the
 * cgSdkEvent listener, are repacked as JSON and passed on through GUCommon.cmnCallback under event
 * names ending in "Success". initSDK has to run before any event flows back, because it is the
 * only place the listener is registered.
 */
package net.cyrinex.gusdk;

import android.util.Log;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSDKWrapper implements ApiModuleInterface {
    private static final String TAG = "CGSDKWrapper";

    /**
     * Each handler copies the SDK payload into a fresh JSONObject and forwards it under a fixed
     * event name. A payload field that is null is dropped rather than sent as null, because
     * org.json's put with a null value removes the key. A JSONException is only printed, so that
     * event then produces no callback.
     */
    private final CgSdkEvent cgSdkEvent = new CgSdkEvent() {
        public void onClientEvent(String params) {
            try {
                var jsonParams = new JSONObject();
                jsonParams.put("event", params);
                GUCommon.cmnCallback("onClientEventSuccess", jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onCloudInfo(CloudInfo cloudinfo) {
            try {
                var jsonParams = new JSONObject();
                jsonParams.put("device_id", cloudinfo.deviceId);
                jsonParams.put("identity", cloudinfo.identity);
                GUCommon.cmnCallback("onCloudInfoSuccess", jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Copies ten device fields one to one under the same key names. For example, a null imei
        // leaves the "imei" key absent from onDeviceInfoSuccess.
        public void onDeviceInfo(DeviceInfo deviceInfo) {
            try {
                var jsonParams = new JSONObject();
                jsonParams.put("type", deviceInfo.type);
                jsonParams.put("width", deviceInfo.width);
                jsonParams.put("height", deviceInfo.height);
                jsonParams.put("ipAddr", deviceInfo.ipAddr);
                jsonParams.put("uevent", deviceInfo.uevent);
                jsonParams.put("os", deviceInfo.os);
                jsonParams.put("imei", deviceInfo.imei);
                jsonParams.put("qimei", deviceInfo.qimei);
                jsonParams.put("xid", deviceInfo.xid);
                jsonParams.put("extra", deviceInfo.extra);
                GUCommon.cmnCallback("onDeviceInfoSuccess", jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onLoginRet(String ret) {
            try {
                var jsonParams = new JSONObject();
                jsonParams.put("ret", ret);
                GUCommon.cmnCallback("onLoginRetSuccess", jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onMidasPayRet(String ret) {
            try {
                var jsonParams = new JSONObject();
                jsonParams.put("ret", ret);
                GUCommon.cmnCallback("onMidasPayRetSuccess", jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * SDK handle fetched once in the constructor and used by every call below.
     */
    private final CgSdk cgsdk;

    public CGSDKWrapper() {
        cgsdk = CgSdk.getInstance();
    }

    /**
     * A missing "key" passes null straight to the SDK; unlike sendGameEvent, nothing is checked
     * here.
     */
    public String getProp(JSONObject jsonParams) {
        var key = jsonParams.optString("key", null);
        return cgsdk.getProp(key);
    }

    public String getVersion() {
        var version = cgsdk.getVersion();
        Log.d(TAG, "version:" + version);
        return version;
    }

    /**
     * Sends the fixed event "getcode" through sendGameEvent, so it behaves exactly like calling
     * sendGameEvent with {"event":"getcode"}.
     */
    public void getWechatCode() {
        try {
            var jsonParams = new JSONObject();
            jsonParams.put("event", "getcode");
            sendGameEvent(jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only place cgSdkEvent is registered; without this call none of the SDK events
     * above ever reach cmnCallback.
     */
    public void initSDK() {
        cgsdk.init();
        cgsdk.register(cgSdkEvent);
        Log.d(TAG, "CGSDKWrapper is inited.");
    }

    public boolean isCloudGameEnv() {
        var isCgEnv = cgsdk.isCloudGameEnv();
        Log.d(TAG, "getCgEnv");
        return isCgEnv;
    }

    /**
     * Posts to the main activity's UI thread and reads "type" inside the runnable. A missing type
     * is dropped silently, with no callback.
     */
    public void loginWith(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                var loginType = jsonParams.optString("type", null);
                if (loginType == null) {
                    return;
                }

                cgsdk.loginWith(loginType);
                Log.d(TAG, "login with:" + loginType);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike loginWith. A missing "event" makes the call a silent
     * no-op.
     */
    public void sendGameEvent(JSONObject jsonParams) {
        var event = jsonParams.optString("event", null);
        if (event == null) {
            return;
        }

        cgsdk.sendGameEvent(event);
        Log.d(TAG, "Event send:" + event);
    }

    /**
     * Neither key is checked, so either missing key is forwarded as null.
     */
    public void setProp(JSONObject jsonParams) {
        var key = jsonParams.optString("key", null);
        var value = jsonParams.optString("value", null);
        cgsdk.setProp(key, value);
    }

    /**
     * Passes the "json" value to the SDK as a raw string without parsing it, on the caller's
     * thread. A missing key is passed as null.
     */
    public void startMidasPay(JSONObject jsonParams) {
        var params = jsonParams.optString("json", null);
        cgsdk.startMidasPay(params);
    }
}
