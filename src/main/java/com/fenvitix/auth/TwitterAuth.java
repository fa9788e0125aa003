/*
 * Handles Twitter login and logout through TwitterWrapper, in either SDK mode or web mode as
 * chosen by config. The constructor initializes TwitterUtil, optionally initializes the wrapper's
 * SDK, and builds one shared callback. That callback turns a session's token and secret into a 106
 * plugin result or reports failures under 101. login stores the request in paramsInfo, which the
 * callback reads. It then registers a lifecycle handler that forwards activity results to the
 * wrapper or reports a cancel if the activity is destroyed first, and finally starts the wrapper
 * login. logout clears the wrapper session and reports success at once.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface
{
    public static final String TWITTER_CHANNEL = "Twitter";
    public static final int TWITTER_CHANNELID = 9;

    /**
     * Boolean key read from extra_json_. When true, login logs out through the wrapper before
     * starting, and the value is copied into the plugin data.
     */
    private final String CLEAR_TWITTER_COOKIE = "clearTwitterCookie"; // key used in extraJson

    private static final String INTL_TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    private static final String INTL_TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
    /**
     * When true, the constructor initializes the wrapper's SDK mode and login uses it. Otherwise
     * login runs in web mode with the URL from INTLConfig.getTwitterUrl().
     */
    private static final String INTL_TWITTER_CONFIG_USE_SDK = "TWITTER_CONSUMER_USE_SDK";
    private static final String INTL_TWITTER_CONSUMER_DEBUG = "TWITTER_CONSUMER_DEBUG";
    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";
    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";
    private final String DEFAULT_TWITTER_WEB_LOGIN_URL = "https://image.loginsdk.example/v2/release/jssdk/twitterlogin.html";
    private final String LABEL_GAME_ID = "GAME_ID";

    /**
     * Set by login and read by loginCallback, so the callback reports under the latest login's
     * method id and seq id. It is null until the first login.
     */
    private INTLBaseParams paramsInfo = null;

    private TwitterWrapperCallback loginCallback = null;

    /**
     * Copied from isSupportSDKLogin on each login and passed to every wrapper call, including
     * logout and the lifecycle handler's calls.
     */
    private boolean isUseSDKLoginMode = false;
    private boolean isSupportSDKLogin = false;
    private boolean isSDKInitSuccess = false;

    public TwitterAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] TwitterLogin initialize start ");

        TwitterUtil.initialize(seqId);

        isSupportSDKLogin = INTLConfig.getConfig(INTL_TWITTER_CONFIG_USE_SDK, false);
        String consumerKey = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_KEY, "");
        String consumerSecret = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_SECRET, "");
        boolean isDebug = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_DEBUG, false);
        if(isSupportSDKLogin) {

            INTLLog.i("Twitter Login Use SDK. now initialize...");
            // Uses the activity that is current when the constructor runs.
            isSDKInitSuccess = TwitterWrapper.initialize(INTLSDK.getActivity(), consumerKey, consumerSecret, isDebug);
            INTLLog.i("Twitter Login Use SDK. now initialize " + (isSDKInitSuccess ? "OK" : "failed"));
        }

        loginCallback = new TwitterWrapperCallback() {
            @Override
            public void onSuccess(TwitterWrapperSession session) {
                // Success needs a session whose token and secret are both non-empty. Anything less
                // falls through to a 9999 result with third code -1.
                if (session != null) {
                    String userId = session.getUserId();
                    String userName = session.getUserName();
                    INTLLog.i("[ " + paramsInfo.seq_id_
                            + " ] Twitter success data, userId : "
                            + userId + ", userName : " + userName);
                    String authToken = session.getAuthToken();
                    String authTokenSecret = session.getAuthTokenSecret();

                    if (!EmptyUtils.isEmpty(authToken) && !EmptyUtils.isEmpty(authTokenSecret)) {

                        fillParamsWithAccessToken(paramsInfo.extra_json_, paramsInfo.method_id_, paramsInfo.seq_id_,
                                authToken, authTokenSecret);
                        return;
                    }
                }

                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(101,
                        new INTLAuthResult(paramsInfo.method_id_, 9999, "Twitter error occur", -1,
                                "Twitter login success, but return empty TwitterSession | TwitterAuthToken"),
                        paramsInfo.seq_id_);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login failure, code : " + errorCode + ", msg : " + errorMsg);

                int retCode = 9999;
                // Maps the error code. 0, -2 and 9999 become a cancel (code 2) with the third code
                // forced to 1. 1501 passes through as 1501. Any other code gives 9999 and keeps
                // the original value. For example, errorCode -2 with message "x" is reported as 2,
                // 1, "Cancelledx".
                if(errorCode == 0 || errorCode == -2 || errorCode == 9999) {

                    retCode = 2;
                    errorCode = 1;
                }
                else if(errorCode == 1501) {

                    retCode = 1501;
                }

                IT.onPluginRetCallback(101,
                        new INTLAuthResult(paramsInfo.method_id_, retCode, errorCode, "Cancelled" + errorMsg),
                        paramsInfo.seq_id_);
            }
        };
    }

    /**
     * Builds the 106 plugin result from oauth_token and oauth_secret, plus clearTwitterCookie
     * copied from extraJson when that key is present. If extraJson is malformed or
     * clearTwitterCookie is not a boolean, the error is logged and the data built so far is still
     * sent.
     */
    private void fillParamsWithAccessToken(String extraJson, int methodId, String seqId, String authToken, String authTokenSecret) {

        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
        pluginResult.channel_ = TWITTER_CHANNEL;
        pluginResult.channelid_ = TWITTER_CHANNELID;
        JSONObject data = new JSONObject();
        try {

            data.put("oauth_token", authToken);
            data.put("oauth_secret", authTokenSecret);

            if(!TextUtils.isEmpty(extraJson)) {

                JSONObject extraParams = new JSONObject(extraJson);
                INTLLog.e("[ " + seqId + " ] Twitter extraJson has " + CLEAR_TWITTER_COOKIE + "  : " + extraParams.has(CLEAR_TWITTER_COOKIE));
                if(extraParams.has(CLEAR_TWITTER_COOKIE))
                    data.put(CLEAR_TWITTER_COOKIE, extraParams.getBoolean(CLEAR_TWITTER_COOKIE));
            }
        } catch (JSONException e) {

            INTLLog.e("[ " + seqId + " ] Twitter login json op error : " + e.getMessage());
        }
        pluginResult.plugin_data_ = data.toString();

        INTLLog.i("[ " + seqId + " ] Twitter methodID : " + methodId + ", pluginResult : " + pluginResult.toString());

        IT.onPluginRetCallback(106, pluginResult, seqId);
    }

    @Override  //AuthInterface
    public int getAuthOverTime() {

        INTLLog.i("getAuthOverTime from channel twitter");
        // Same timeout lookup as the Google plugin, keyed on the Twitter app's package name with
        // 45.
        return INTLAuth.getPluginAuthOverTime("com.twitter.android", 45);
    }

    @Override
    public void login(final INTLBaseParams params, final String permission) {

        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", Twitter login with permissions : " + permission);
        paramsInfo = params;

        // The mode is captured here for this login; the lifecycle handler and a later logout use
        // this value.
        isUseSDKLoginMode = isSupportSDKLogin;

        final String twitterUrl = INTLConfig.getTwitterUrl();
        // Web mode without a URL fails at once under 101 with code 11, before any handler is
        // registered. SDK mode continues even when the URL is empty.
        if(EmptyUtils.isEmpty(twitterUrl) && !isUseSDKLoginMode) {

            IT.onPluginRetCallback(101,
                    new INTLAuthResult(params.method_id_, 11, "Twitter using web login but login url is empty", -1, ""),
                    params.seq_id_);

            INTLLog.i("[ " + params.seq_id_ + " ] Twitter using web login but login url is empty");
            return;
        }

        INTLLog.i("[ " + params.seq_id_ + " ] TwitterLoginUsingWeb, TwitterWeb login with url: " + twitterUrl);

        //检查Activity的情况
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1,
                new IActivityEventHandler() {

                    // Set once a matching activity result arrives, so that onDestroy does not
                    // report a second cancel.
                    private boolean bActivityCallbackFlag = false;

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                            INTLLog.i("[ " + params.seq_id_ + " ] Twitter onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                            if(requestCode == TwitterWrapper.getRequestCode(isUseSDKLoginMode)) {

                                // A null intent is reported as a cancel (2) right away. The flag
                                // is still set and the null intent is still forwarded to the
                                // wrapper.
                                if(intent == null) {
                                    IT.onPluginRetCallback(101,
                                            new INTLAuthResult(params.method_id_, 2, "twitter error occur", -1, "activity destroyed with out twitter callback"),
                                            params.seq_id_);
                                }

                                bActivityCallbackFlag = true;

                                TwitterWrapper.onActivityResult(isUseSDKLoginMode, requestCode, resultCode, intent);
                                TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                            }
                        }

                        @Override
                        public void onDestroy() {
                            INTLLog.i("[ " + params.seq_id_ + " ] Twitter lifecycle onDestroy");

                            // Authorization is cancelled on every destroy, but a cancel result is
                            // reported only if no matching activity result was seen. This path
                            // does not remove the handler from the queue.
                            TwitterWrapper.cancelAuthorize(isUseSDKLoginMode);

                            if(!bActivityCallbackFlag) {
                                IT.onPluginRetCallback(101,
                                        new INTLAuthResult(params.method_id_, 2, "twitter error occur", -1, "activity destroyed with out twitter callback"),
                                        params.seq_id_);
                            }
                        }
                });

        try {

            // When extra_json_ asks for it, the wrapper logs out before login starts. A JSON error
            // is logged and login continues.
            if (!TextUtils.isEmpty(params.extra_json_)) {

                JSONObject jsonObject = new JSONObject(params.extra_json_);
                if(jsonObject.has(CLEAR_TWITTER_COOKIE) && jsonObject.getBoolean(CLEAR_TWITTER_COOKIE)) {
                    TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext(), isUseSDKLoginMode);
                }
            }
        }catch (JSONException e) {

            INTLLog.e("[ " + params.seq_id_ + " ] Twitter login json op error : " + e.getMessage());
        }

        TwitterWrapper.login(isUseSDKLoginMode, INTLSDK.getActivity(), twitterUrl, loginCallback);

        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {

        // Uses the mode captured by the last login, which is false if no login has run. It reports
        // success (107, 0) under 105 without checking the wrapper's logout.
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext(), isUseSDKLoginMode);

        INTLLog.i("[ " + params.seq_id_ +" ] Twitter logout success");
        IT.onPluginRetCallback(105,
                new INTLResult(107, 0),
                params.seq_id_);
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }
}
