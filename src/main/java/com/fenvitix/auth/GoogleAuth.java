/*
 * Connects the SDK's auth layer to Google Sign-In. The constructor builds one GoogleSignInClient
 * from config. login and autoLogin store the request in mParams and call signIn, which either
 * answers at once from stored auth state, signs out, or tries a silent sign-in and falls back to
 * the interactive sign-in activity. Results go back through IT.onPluginRetCallback: 106 carries a
 * built plugin result, 105 carries logout results, and sign-in failures use observerID. mParams,
 * observerID and useAuth2 are shared with the asynchronous listeners, so a newer request changes
 * what a pending listener reads.
 */
package com.fenvitix.auth;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuth implements AuthInterface, AutoLoginInterface
{
    public static final String INTL_GOOGLE_PLUGIN = "INTLGoogle";
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";
    public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1games:16.0.0";

    public static final String INTL_GOOGLE_CHANNEL = "Google";
    /**
     * Numeric channel id written into channelid_ of both plugin results built in signIn and
     * handleSignInSuccess, next to the channel name.
     */
    private static final int INTL_GOOGLE_CHANNELID = 6;
    /**
     * Config key for the client key, which is passed as the server client id when requesting
     * either an auth code or an ID token, and is sent back as app_id in the plugin data.
     */
    private static final String INTL_GOOGLE_CLIENT_KEY = "GOOGLE_CLIENT_KEY_ANDROID";
    private static final String GOOGLE_USE_OAUTH2_ANDROID = "GOOGLE_USE_OAUTH2_ANDROID";
    /**
     * When this config flag is true, signIn starts a signOut before the silent sign-in.
     */
    private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER = "GOOGLE_EVERY_LOGIN_CHOICE_USER";
    private static final String GOOGLE_LOGOUT_NEED_CONNECT = "GOOGLE_LOGOUT_NEED_CONNECT";

    /**
     * Stays null when the constructor found no activity or the build threw.
     */
    private GoogleSignInClient mGoogleAuthApiClient;
    /**
     * Passed to startActivityForResult and checked in the activity-result handler to pick out the
     * sign-in result from other results.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    private static final int GOOGLE_SIGN_IN_CANCEL_CODE = 12501;
    /**
     * Parameters of the latest login or autoLogin. signIn and the asynchronous result handlers
     * read the method id and seq id from here when they run.
     */
    private INTLBaseParams mParams = new INTLBaseParams();
    private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = "GoogleAuth";
    /**
     * Read from config in the constructor. It chooses between requesting a server auth code and an
     * ID token, and decides which of the two handleSignInSuccess requires.
     */
    private boolean useAuth2 = false;
    int observerID = 101; // google登录登出时的observerID，在不同的场景中为不同值

    public GoogleAuth(String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google Login init start");
        if (INTLSDK.getActivity() != null) {
            try {
                GoogleSignInOptions.Builder options_builder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.l).d().f().c();

                String client_key = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
                useAuth2 = INTLConfig.getConfig(GOOGLE_USE_OAUTH2_ANDROID, false);

                // An empty key still builds the client but requests neither token, so a later
                // sign-in reaches handleSignInSuccess with an empty token and is reported as code
                // 13.
                if ( EmptyUtils.isEmpty(client_key) ) {
                    INTLLog.i("[ " + seq_id + " ] config : "
                        + INTL_GOOGLE_CLIENT_KEY + " is empty");
                } else {
                    if (useAuth2) {
                        options_builder.requestServerAuthCode(client_key, true);
                    } else {
                        options_builder.requestIdToken(client_key);
                    }
                }

                GoogleSignInOptions options = options_builder.build();
                mGoogleAuthApiClient =
                    GoogleSignIn.getClient(INTLSDK.getActivity().getApplicationContext(), options);
            } catch (Exception e) {
                // A failure here is only logged, and mGoogleAuthApiClient stays null.
                INTLLog.i("[ " + seq_id + " ] gms build api failed : " + e.getMessage() );
            }
        } else {
            INTLLog.i("[ " + seq_id + " ] must execute INTLSDK.initialize()" +
                " first !!!");
        }
        // 添加google plugin版本统计
        IT.reportPlugin(
            INTL_GOOGLE_PLUGIN,
            "1.16.05.003",
            INTL_GOOGLE_CHANNEL,
            GOOGLE_PLAY_SERVICES_VERSION,
            seq_id);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel google");
        // Asks the auth core for the timeout tied to the Play services package, passing the
        // package name and 45. How the two are combined is decided inside INTLAuth.
        return INTLAuth.getPluginAuthOverTime("com.google.android.gms", 45);
    }

    @Override  //AutoLoginInterface
    public void autoLogin(INTLBaseParams params, String log_info) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google autoLogin in plugin");
        mParams = params;
        observerID = 101;
        signIn();
    }

    @Override  //AuthInterface
    public void login(INTLBaseParams params, final String permission)
    {
        INTLLog.i("[ " + params.seq_id_ + " ] Google login is start");
        // Login continues only when Play services report SUCCESS. Any other status is returned
        // under 101 as code 9999, with the raw status in third_code_ and its readable error string
        // in third_msg_.
        int gmsAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
            INTLSDK.getActivity().getApplicationContext());
        if (gmsAvailability == ConnectionResult.SUCCESS) {
            mParams = params;
            observerID = 101;
            INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", login with permissions : " + permission
                + ", extra : " + params.extra_json_);
            signIn();
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : "
                + gmsAvailability);
            INTLResult intlResult = new INTLAuthResult(
                params.method_id_,
                9999);
            intlResult.third_code_ = gmsAvailability;
            intlResult.third_msg_ = GoogleApiAvailability.getInstance()
                .getErrorString(gmsAvailability);
            IT.onPluginRetCallback(
                101, intlResult, params.seq_id_);
        }
    }

    @Override  //AuthInterface
    public void logout(final INTLBaseParams params)
    {
        // The sign-in result handlers report under observerID: 105 for this logout, until login
        // or autoLogin sets 101 again.
        observerID = 105;
        try {
            // Whether a last signed-in account exists decides the path. If there is one, the code
            // signs out through the client and reports from the completion listener. If there is
            // none, it reports success (107, 0) under 105 at once.
            if (GoogleSignIn.getLastSignedInAccount(INTLSDK.getActivity().getApplicationContext()) != null) {
                INTLLog.i("[  " + params.seq_id_ + " ] isConnected when logout");

                // In debug builds access is also revoked, which drops the app's grant for the
                // account. The revoke task is started but not awaited before the sign-out.
                if (IT.isDebug()) {
                    //解绑App和用户之间的auth状态，并清除所有本地的auth状态。
                    INTLLog.i("[ " + params.seq_id_ + " ] you are in DEBUG mode, " +
                        "revoke google access !");
                    mGoogleAuthApiClient.revokeAccess();
                }

                googleLogout(params.seq_id_);
            } else {
                INTLLog.i("[  " + params.seq_id_ + " ] don not connected when logout");
                INTLLog.i("[ " + params.seq_id_ + " ] logout success directly");
                IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
            }

        } catch (Exception ex) {
            INTLLog.i("[ " + params.seq_id_ + " ] google sign out error : "
                + ex.getMessage());
            // Any exception thrown on either path is reported under 105 as code 3, with third code
            // 3 and the exception message.
            IT.onPluginRetCallback(
                105, new INTLResult(107,
                    3,
                    3,
                                "google sign out error : "
                    + ex.getMessage()),
                params.seq_id_);
        }
        // Sent on every path after the callback has been issued or the sign-out has been started,
        // so it does not wait for the sign-out to finish.
        IT.reportLog(INTL_GOOGLE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * Reports logout success (107, 0) under 105 once the signOut task completes. It does this
     * whether or not the task succeeded; the success flag is only logged.
     */
    public void googleLogout(final String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google signOut");
        mGoogleAuthApiClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                INTLLog.i("[ " + seq_id
                    + " ] sign out result : "
                    + String.valueOf(task.isSuccessful()));
                INTLLog.i("[ " + seq_id
                    + " ] logout success");
                IT.onPluginRetCallback(
                    105, new INTLResult(107, 0),
                    seq_id);
            }
        });
    }

    /**
     * Branches on mParams.method_id_. For 101 it returns the channel info stored in
     * INTLAuth.getAuthResult() as an immediate 106 result without contacting Google. For 107 it
     * signs out. Any other id runs a silent sign-in.
     */
    public void signIn()
    {
        INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，" +
            "start silentSignIn login... " );
        if (mParams.method_id_ == 101) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，" +
                "mActionFlag is autoLogin");
            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
            INTLAuthResult authResult = INTLAuth.getAuthResult();

            pluginResult.channel_ = INTL_GOOGLE_CHANNEL;
            pluginResult.channelid_ = INTL_GOOGLE_CHANNELID;
            pluginResult.plugin_data_ = authResult.channel_info_;
            IT.onPluginRetCallback(106, pluginResult, mParams.seq_id_);
        }      else if ( mParams.method_id_ == 107 ) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，" +
                "mActionFlag is logout");
            googleLogout(mParams.seq_id_);
        }
        else {
            if (INTLConfig.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)) {
                // This signOut task is not awaited before silentSignIn is started.
                mGoogleAuthApiClient.signOut();
            }
            // The listener reads mParams.seq_id_ when it runs, not when it was registered. An
            // ApiException from the silent attempt hands over to the interactive flow instead of
            // reporting a failure.
            mGoogleAuthApiClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount account =
                            task.getResult(ApiException.class);
                        handleSignInSuccess(account,
                            mParams.seq_id_);
                    } catch (ApiException e) {
                        // Player will need to sign-in explicitly using via UI
                        handleSilentSignFailed(mParams.seq_id_);
                    }
                }
            });
        }
    }

    /**
     * Requires the token that useAuth2 selected and reports code 13 under observerID if it is
     * empty. Otherwise it packs code, id_token and app_id into JSON as plugin_data_ and reports
     * 106. Because JSONObject.put with a null value removes the key, a token that was not
     * requested is simply absent from the data.
     */
    private void handleSignInSuccess (@NonNull GoogleSignInAccount account,
                                      final String seq_id)
    {
        INTLLog.i("[ " + seq_id + " ] in handleConnectSuccess" );

        // A null account is reported under observerID as code 3 with third code -1.
        if (account == null) {
            INTLLog.i("[ " + seq_id + " ] GoogleSignInAccount is null");
            IT.onPluginRetCallback(observerID, new INTLAuthResult(
                mParams.method_id_, 3, -1,
                "GoogleSignInAccount is null"), seq_id);
            return;
        }

        if (useAuth2) {
            if ( EmptyUtils.isEmpty(account.getServerAuthCode()) ) {
                INTLLog.i("[ " + seq_id + " ] server auth code is empty" +
                    ", please check your "+ INTL_GOOGLE_CLIENT_KEY +
                    " config");
                IT.onPluginRetCallback(observerID,
                    new INTLAuthResult(mParams.method_id_, 13,
                        13, "server auth code is empty" +
                        ", please check your "+ INTL_GOOGLE_CLIENT_KEY +
                        " config"), seq_id);
                return;
            }
        } else {
            if ( EmptyUtils.isEmpty(account.getIdToken()) ) {
                INTLLog.i("[ " + seq_id + " ] idToken is empty" +
                    ", please check your "+ INTL_GOOGLE_CLIENT_KEY+
                    "and "+ GOOGLE_USE_OAUTH2_ANDROID+
                    " config");
                IT.onPluginRetCallback(observerID,
                    new INTLAuthResult(mParams.method_id_, 13,
                        13, "idToken is empty" +
                        ", please check your "+ INTL_GOOGLE_CLIENT_KEY+
                        "and "+ GOOGLE_USE_OAUTH2_ANDROID+
                        " config"), seq_id);
                return;
            }

        }

        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
        pluginResult.channel_ = INTL_GOOGLE_CHANNEL;
        pluginResult.channelid_ = INTL_GOOGLE_CHANNELID;
        JSONObject data = new JSONObject();
        try {
            // Read again from config here rather than taken from the constructor.
            String app_id = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
            data.put("code", account.getServerAuthCode());
            data.put("id_token", account.getIdToken());
            data.put("app_id", app_id);

            pluginResult.plugin_data_ = data.toString();
        } catch (JSONException e) {
            INTLLog.i("" + " json op error : " + e.getMessage());
        }

        INTLLog.i("[ " + seq_id + " ] display name : " + account.getDisplayName() +
            ", email : " + account.getEmail());
        INTLLog.i("[ " + seq_id + " ] pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }

    /**
     * Called only from the activity-result handler, so it covers failures of the interactive
     * sign-in, not the silent one.
     */
    private void handleSignInFailed(Task<GoogleSignInAccount> task,
                                    ApiException exception,
                                    final String seq_id)
    {
        // The result is 2 with message "Cancelled" when task.isCanceled() or the status equals
        // GOOGLE_SIGN_IN_CANCEL_CODE (12501). Any other status gives 9999 with the exception's
        // message.
        if ( task.isCanceled() || exception.getStatusCode() == GOOGLE_SIGN_IN_CANCEL_CODE) {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed cancel, status code : "
                + exception.getStatusCode()
                + ", status message : " + exception.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(
                mParams.method_id_, 2, exception.getStatusCode(), "Cancelled"), seq_id);
        } else {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed error, status code : "
                + exception.getStatusCode()
                + ", status message : " + exception.getMessage());
            IT.onPluginRetCallback(observerID, new INTLAuthResult(
                mParams.method_id_, 9999, exception.getStatusCode(),
                exception.getMessage()), seq_id);
        }
    }

    /**
     * Registers a handler under key 1 in the lifecycle observer's queue, then launches the sign-in
     * activity. The handler ignores other request codes and stays registered for them. It removes
     * itself only after handling GOOGLE_SIGN_IN_REQUEST_CODE, once the account has been reported
     * as a success or a failure.
     */
    private void handleSilentSignFailed(final String seq_id)
    {
        INTLLog.i("[ " + seq_id + " ] in handleSilentSignFailed");
        GoogleLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seq_id + "] onActivityResult requestCode : " +requestCode
                    +", resultCode : "+ resultCode);
                if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                    Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount account =
                            task.getResult(ApiException.class);
                        handleSignInSuccess(account, seq_id);
                    } catch (ApiException e) {
                        handleSignInFailed(task, e, seq_id);
                    }
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }
        });
        // The handler is placed in the queue before startActivityForResult so that it exists when
        // the sign-in activity returns.
        Intent signInIntent = mGoogleAuthApiClient.getSignInIntent();
        INTLSDK.getActivity().startActivityForResult(signInIntent,
            GOOGLE_SIGN_IN_REQUEST_CODE);
    }

}
