// Stand-in for the INTL SDK's sign-in and account API (com.fenvitix.api.auth.INTLAuth). INTL's
// backend is not here: each request answers once through the observer with values from the
// request and from what it was told before (verify codes, registered accounts, the profile's
// name); a sign-in that no channel plug-in completes answers cancelled (2). The plug-ins' results
// come in through IT.onPluginRetCallback (deliver); a channel's sign-in gets an openid derived
// from the channel and its account data, and a token of its own.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class INTLAuth {
    private static INTLAuthObserver observer;
    /** The last successful sign-in, empty before one. */
    private static INTLAuthResult authResult = new INTLAuthResult();
    /** The last successful sign-in of a channel plug-in (the plug-in cache). */
    private static INTLAuthPluginResult pluginCache;
    /** Set by setAccountInfo; account results carry them. */
    private static String accountChannel = "";
    private static int accountChannelId;
    private static int receiveEmail;
    /** The verify code last sent to each account. */
    private static final Map<String, String> verifyCodes = new HashMap<>();
    private static final Set<String> registered = new HashSet<>();
    /** The profile's name as modifyProfile set it (a request without a name keeps it). */
    private static String profileName = "";

    public static void setAuthObserver(INTLAuthObserver authObserver) {
        observer = authObserver;
    }

    /**
     * Runs the request of a channel plug-in (op "login", "bind", "autoLogin" or "logout", arg the
     * permissions) and returns true, or returns false where no plug-in serves the channel. The
     * plug-in answers through IT.onPluginRetCallback.
     */
    private static boolean plugin(String channel, INTLBaseParams params, String op, String arg) {
        return com.fenvitix.core.PluginManager.auth(channel, params, op, arg);
    }

    static INTLBaseParams params(int methodId, String extraJson) {
        INTLBaseParams params = new INTLBaseParams();
        params.method_id_ = methodId;
        params.seq_id_ = IT.createSequenceId();
        params.extra_json_ = extraJson;
        return params;
    }

    static INTLAuthResult cancelled(int methodId, String channel) {
        INTLAuthResult result = new INTLAuthResult(methodId, 2, "Cancelled", 0, "no account to sign in with");
        result.channel_ = channel;
        return result;
    }

    /** Where IT.onPluginRetCallback sends results of the 1xx observer ids; 105 are logout results. */
    public static void deliver(int observerId, INTLResult result) {
        if (observer == null) {
            INTLLog.w("no auth observer for " + observerId);
            return;
        }
        if (result instanceof INTLAuthPluginResult) {
            // A channel's sign-in: the core turns it into the INTL sign-in of that channel.
            INTLAuthPluginResult plugin = (INTLAuthPluginResult) result;
            INTLAuthResult auth = new INTLAuthResult(plugin.method_id_, plugin.ret_code_, plugin.ret_msg_,
                    plugin.third_code_, plugin.third_msg_);
            auth.extra_json_ = plugin.extra_json_;
            auth.channel_ = plugin.channel_;
            auth.channelid_ = plugin.channelid_;
            auth.channel_info_ = plugin.plugin_data_;
            if (plugin.ret_code_ == 0) {
                pluginCache = plugin;
                auth.openid_ = UUID.nameUUIDFromBytes((plugin.channel_ + plugin.plugin_data_)
                        .getBytes(StandardCharsets.UTF_8)).toString();
                // An autoLogin renews the kept sign-in; another sign-in gets a token of its own.
                auth.token_ = plugin.method_id_ == 101 ? authResult.token_ : IT.createSequenceId();
            }
            result = auth;
        }
        if (result instanceof INTLAuthResult && observerId != 105) {
            if (result.ret_code_ == 0) {
                authResult = (INTLAuthResult) result;
            }
            observer.onAuthResultNotify((INTLAuthResult) result);
        } else if (result instanceof INTLAccountResult) {
            observer.onAccountResultNotify((INTLAccountResult) result);
        } else {
            if (result.method_id_ == 107 && result.ret_code_ == 0) {
                // Signed out: the sign-in and the channel's cached one are gone.
                authResult = new INTLAuthResult();
                pluginCache = null;
            }
            observer.onBaseResultNotify(result);
        }
    }

    static void answer(INTLResult result) {
        deliver(101, result);
    }

    public static INTLAuthResult getAuthResult() {
        return authResult;
    }

    public static int getPluginAuthOverTime(String packageName, int defaultSeconds) {
        return defaultSeconds;
    }

    public static void login(String channel, String permission, String extraJson) {
        INTLLog.i("login " + channel + " " + permission + " " + extraJson);
        INTLBaseParams params = params(102, extraJson);
        if (!plugin(channel, params, "login", permission)) {
            answer(cancelled(102, channel));
        }
    }

    public static void autoLogin() {
        INTLBaseParams params = params(101, "{}");
        if (authResult.ret_code_ != 0 || authResult.channel_.isEmpty()) {
            answer(cancelled(101, ""));
        } else if (!plugin(authResult.channel_, params, "autoLogin", "")) {
            // The last sign-in of this process, again.
            authResult.method_id_ = 101;
            answer(authResult);
        }
    }

    public static void logout(String channel, boolean channelOnly) {
        INTLLog.i("logout " + channel + " " + channelOnly);
        INTLBaseParams params = params(107, "{}");
        String signedIn = channel.isEmpty() ? authResult.channel_ : channel;
        if (!plugin(signedIn, params, "logout", "")) {
            answer(new INTLResult(107, 0));
        }
    }

    public static void resetGuest() {
        answer(new INTLResult(108, 0));
    }

    public static void bind(String channel, String permission, String extraJson) {
        INTLLog.i("bind " + channel + " " + permission + " " + extraJson);
        INTLBaseParams params = params(103, extraJson);
        if (!plugin(channel, params, "bind", permission)) {
            answer(cancelled(103, channel));
        }
    }

    public static void unbind(int channelId, String uid, String extraJson) {
        INTLLog.i("unbind " + channelId + " " + uid + " " + extraJson);
        INTLResult result = new INTLResult(104, 0);
        result.extra_json_ = extraJson;
        answer(result);
    }

    public static void queryUserInfo() {
        if (authResult.channel_.isEmpty()) {
            answer(cancelled(109, ""));
        } else {
            authResult.method_id_ = 109;
            answer(authResult);
        }
    }

    /** An account result of the given method, with the account channel set by setAccountInfo. */
    public static INTLAccountResult accountResult(int methodId, String account) {
        INTLAccountResult result = new INTLAccountResult(methodId, 0);
        result.channel_ = accountChannel;
        result.channelid_ = accountChannelId;
        result.user_name_ = account;
        result.is_receive_email_ = receiveEmail;
        return result;
    }

    public static void queryAccountProfile() {
        answer(accountResult(110, profileName));
    }

    public static void queryAccountRegistrationInfo() {
        answer(accountResult(111, authResult.user_name_));
    }

    public static void modifyProfile(INTLAccountProfile profile) {
        if (!profile.user_name_.isEmpty()) {
            profileName = profile.user_name_;
        }
        INTLAccountResult result = accountResult(112, profileName);
        result.extra_json_ = profile.extra_json_;
        answer(result);
    }

    public static void queryRegisterStatus(String account, int passwordType, String phoneAreaCode, String extraJson) {
        INTLLog.i("queryRegisterStatus " + account + " type " + passwordType + " " + phoneAreaCode + " " + extraJson);
        INTLAccountResult result = accountResult(113, account);
        result.is_register_ = registered.contains(account) ? 1 : 0;
        answer(result);
    }

    public static void requestVerifyCode(String account, int codeType, int passwordType, String phoneAreaCode, String extraJson) {
        INTLLog.i("requestVerifyCode " + account + " code " + codeType + " type " + passwordType + " " + phoneAreaCode);
        String code = String.format("%06d", new Random().nextInt(1000000));
        verifyCodes.put(account, code);
        INTLLog.i("mail to " + account + ": your verification code is " + code);
        answer(accountResult(114, account));
    }

    public static void queryVerifyCodeStatus(String account, int passwordType, String verifyCode, int codeType,
                                             String phoneAreaCode, String extraJson) {
        INTLLog.i("queryVerifyCodeStatus " + account + " type " + passwordType + " code " + codeType + " " + phoneAreaCode);
        INTLAccountResult result = accountResult(115, account);
        if (!verifyCode.equals(verifyCodes.get(account))) {
            result.ret_code_ = 9999;
            result.ret_msg_ = "wrong verify code";
        }
        answer(result);
    }

    public static void register(String account, String password, int passwordType, String verifyCode,
                                String phoneAreaCode, INTLAccountProfile profile, String extraJson) {
        INTLLog.i("register " + account + " type " + passwordType + " " + phoneAreaCode + " profile " + profile.user_name_ + " " + profile.birthday_ + " " + profile.region_ + " " + profile.lang_type_ + " " + profile.extra_json_);
        if (profile.is_receive_email_ >= 0) {
            receiveEmail = profile.is_receive_email_;
        }
        registered.add(account);
        answer(accountResult(116, account));
    }

    public static void setAccountInfo(String channel, int channelId, String langType, int accountPlatType, String extraJson) {
        INTLLog.i("setAccountInfo " + channel + " " + channelId + " " + langType + " " + accountPlatType);
        accountChannel = channel;
        accountChannelId = channelId;
    }

    public static void modifyAccount(int passwordType, String oldAccount, String password, int oldAccountPasswordType,
                                     String oldAccountVerifyCode, String newAccount, String newAccountVerifyCode,
                                     int newAccountPasswordType, String oldPhoneAreaCode, String newPhoneAreaCode,
                                     String extraJson) {
        INTLLog.i("modifyAccount type " + passwordType + " " + oldAccount + " type " + oldAccountPasswordType + " " + newAccount + " type " + newAccountPasswordType);
        answer(accountResult(117, newAccount));
    }

    public static void resetPassword(int passwordType, String account, String newPassword, String oldPassword,
                                     int accountPasswordType, String verifyCode, String phoneAreaCode, String extraJson) {
        INTLLog.i("resetPassword type " + passwordType + " " + account + " type " + accountPasswordType);
        answer(accountResult(118, account));
    }

    public static void changeIsReceiveEmail(int isReceive) {
        receiveEmail = isReceive;
        answer(accountResult(119, authResult.user_name_));
    }

    public static void queryIsReceiveEmail(String account, int passwordType, String phoneAreaCode, String extraJson) {
        INTLLog.i("queryIsReceiveEmail " + account + " type " + passwordType);
        answer(accountResult(120, account));
    }

    public static void queryCanBind(int channelId, int passwordType, int accountPlatType, String account,
                                    String phoneAreaCode, String extraJson) {
        INTLLog.i("queryCanBind " + channelId + " type " + passwordType + " plat " + accountPlatType + " " + account);
        INTLAccountResult result = accountResult(121, account);
        result.channelid_ = channelId;
        answer(result);
    }

    /** The plug-in cache's sign-in again under methodId (login or bind), or cancelled without one. */
    public static void usePluginCache(int methodId) {
        if (pluginCache == null) {
            answer(cancelled(methodId, ""));
            return;
        }
        pluginCache.method_id_ = methodId;
        deliver(106, pluginCache);
    }
}
