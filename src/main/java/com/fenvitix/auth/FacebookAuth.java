/*
 * Implements Facebook login and logout for the auth plugin layer on top of the Facebook
 * LoginManager singleton. login first logs out any prior session and builds the read-permission
 * list. It then parks an activity-result handler under key 1 in FacebookLifeCycleObserver's shared
 * queue, so the result reaches this login's CallbackManager. After registering success, cancel and
 * error callbacks, it starts the flow. Outcomes leave through IT.onPluginRetCallback: 106 for a
 * plugin result, 101 for an error, 105 after logout.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook Auth channel implementation
 */
public class FacebookAuth implements AuthInterface {

    /**
     * Facebook initialisation runs at construction, so it has happened before login or logout is
     * called on this instance.
     */
    public FacebookAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] Facebook Login initialize start");
        FacebookUtil.initialize(seqID);
    }

    @Override
    public void login(final INTLBaseParams params, String permission) {

        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permission + ", extra : " + params.extra_json_);

        // Read from the caller's extra JSON under the key "handleErrorInternally"; notifyError
        // uses it to choose between a 101 error callback and a 106 plugin-result callback.
        final boolean handleErrorInternally = IT.getJsonBoolean(params.extra_json_,HANDLE_ERROR_INTERNALLY);

        // Clearing any existing session first makes the login start fresh. If logOut throws, a
        // 1501 error is reported and login returns without starting the Facebook flow or writing
        // the report log.
        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e) {
            e.printStackTrace();
            handleLogoutError(params,e.getMessage(),handleErrorInternally);
            return;
        }

        List<String> permissionNeeds = new ArrayList<>();

        if (EmptyUtils.isNonEmpty(permission)) {
            // permission is a comma-separated permission list, with spaces around commas ignored.
            // For example, " email , user_friends " becomes ["email", "user_friends"].
            Collections.addAll(permissionNeeds, permission.trim().split("\\s*,\\s*"));
        }

        // With no permission string given, the list falls back to email and public_profile.
        if (permissionNeeds.size() == 0) {
            permissionNeeds.add("email");
            permissionNeeds.add("public_profile");
        }

        INTLLog.i("[ " + params.seq_id_ + " ] facebook permission list : " + Arrays.deepToString(permissionNeeds.toArray()));

        // A new CallbackManager is created per login. The handler stored under key 1 deletes
        // itself after forwarding one activity result, or on destroy, so it does not linger in the
        // shared queue.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                callbackManager.onActivityResult(requestCode, resultCode, data);

                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {

                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");

                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // Success goes to notifyLoginParams. Cancel is reported as result (2, 2, "Cancelled").
        // Errors are reported as 9999 with third-party code -1 and the exception message.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");


                notifyLoginParams(params.seq_id_, params.method_id_, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

                INTLLog.i("[ " + params.seq_id_ + " ] onCancel");

                INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 2, 2, "Cancelled");

                notifyError(authResult, params.seq_id_, handleErrorInternally);
            }

            @Override
            public void onError(FacebookException exception) {

                INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : " + exception.getMessage());

                INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999, "facebook error occur", -1, exception.getMessage());

                notifyError(authResult, params.seq_id_, handleErrorInternally);
            }
        });

        try {
            // If starting the flow throws, the error is reported as 9999 with third-party code 11;
            // execution still continues to the report log below.
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), permissionNeeds);
        } catch (Exception e) {
            INTLLog.w("[ " + params.seq_id_ + " ] logInWithReadPermissions error, message : " + e.getMessage());

            INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999, "facebook error occur", 11, e.getMessage());
            notifyError(authResult, params.seq_id_,handleErrorInternally);
        }

        // Runs both when the flow started and when starting it threw.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {
        // Logout errors pass false for handleErrorInternally, so a failure here always goes out as
        // a 101 callback with code 1501.
        try {
            LoginManager.getInstance().logOut();
        }catch (Exception e) {
            e.printStackTrace();
            handleLogoutError(params,e.getMessage(),false);
            return;
        }

        INTLLog.i("[ " + params.seq_id_ + " ] logout success");

        // On success the caller gets callback 105 carrying INTLResult(107, 0).
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
    }

    /**
     * plugin_data_ is a JSON string holding access_token and app_id, with the app ID read from the
     * FACEBOOK_APP_ID config entry (default ""). If a JSON put throws, plugin_data_ stays unset
     * but the 106 callback is still sent.
     */
    private void notifyLoginParams(String seqID, int methodID, AccessToken token) {
        INTLAuthPluginResult authPluginResult = new INTLAuthPluginResult(methodID);
        authPluginResult.channel_ = "Facebook";
        authPluginResult.channelid_ = 4;

        JSONObject data = new JSONObject();
        try {
            String appID = INTLConfig.getConfig("FACEBOOK_APP_ID", "");

            data.put("access_token", token.getToken());
            data.put("app_id", appID);

            authPluginResult.plugin_data_ = data.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        INTLLog.i("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + authPluginResult.toString() + ", graph domain : " + token.getGraphDomain());

        IT.onPluginRetCallback(106, authPluginResult, seqID);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel faceBook");

        // Asks INTLAuth for the timeout, passing the Facebook app package name and 45.
        return INTLAuth.getPluginAuthOverTime("com.facebook.katana", 45);
    }

    private void handleLogoutError(INTLBaseParams params,String errorMsg,boolean handleErrorInternally) {
        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 1501, "facebook error occur", 1501,errorMsg);
        notifyError(authResult, params.seq_id_, handleErrorInternally);
    }

    /**
     * When handleErrorInternally is set, the error result is converted to JSON and wrapped as a
     * Facebook plugin result (channel id 4) on callback 106. If that conversion throws, only a
     * warning is logged and no callback is sent.
     */
    private void notifyError(INTLAuthResult authResult, String seqId, boolean handleErrorInternally) {
        if (!handleErrorInternally) {
            IT.onPluginRetCallback(101, authResult, seqId);
        } else {
            try {
                INTLAuthPluginResult errorAuthPluginResult = new INTLAuthPluginResult(authResult.toJSONObject());
                errorAuthPluginResult.channel_ = "Facebook";
                errorAuthPluginResult.channelid_ = 4;

                IT.onPluginRetCallback(106, errorAuthPluginResult, seqId);
            } catch (JSONException e) {
                INTLLog.w("[ " + seqId + " ] notifyError JSON parse error: " + e.getMessage());
            }
        }
    }

    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth"; // 上报类型

    private final String HANDLE_ERROR_INTERNALLY = "handleErrorInternally";
}
