/*
 * Connects a game layer to the INTL SDK modules on Android. Public request methods take a
 * JSONObject, read typed fields with fallback values and forward them to SDK or native calls.
 * Observer callbacks turn SDK result objects into JSONObject payloads and send them out through
 * GUCommon.cmnCallback under fixed event names. onCreate must run first: it sets up native
 * utilities, asks for missing permissions, initializes the SDK with the main activity and
 * registers this object with every module. Most request methods post their work to the UI thread,
 * so their outcome arrives later as a callback rather than as a return value.
 */
package net.cyrinex.gusdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.analytics.INTLDeviceLevelObserver;
import com.fenvitix.api.analytics.INTLDeviceLevelResult;
import com.fenvitix.api.auth.INTLAccountProfile;
import com.fenvitix.api.auth.INTLAccountResult;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthObserver;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.dir.INTLDir;
import com.fenvitix.api.dir.INTLDirObserver;
import com.fenvitix.api.dir.INTLDirTreeResult;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.dns.INTLDNSResult;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.friend.INTLFriendObserver;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.friend.INTLPersonInfo;
import com.fenvitix.api.lbs.INTLLBS;
import com.fenvitix.api.lbs.INTLLBSIPInfoResult;
import com.fenvitix.api.lbs.INTLLBSObserver;
import com.fenvitix.api.notice.INTLNotice;
import com.fenvitix.api.notice.INTLNoticeContent;
import com.fenvitix.api.notice.INTLNoticeInfo;
import com.fenvitix.api.notice.INTLNoticeObserver;
import com.fenvitix.api.notice.INTLNoticePictureInfo;
import com.fenvitix.api.notice.INTLNoticeResult;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.push.INTLPushObserver;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.api.reward.INTLBindRewardResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.update.INTLUpdateObserver;
import com.fenvitix.api.update.INTLUpdateOptionalRepoFilesStatus;
import com.fenvitix.api.update.INTLUpdateOptionalRepoInitResult;
import com.fenvitix.api.update.INTLUpdateProgress;
import com.fenvitix.api.update.INTLUpdateResult;
import com.fenvitix.api.update.INTLUpdateStartRepoNewVersionInfo;
import com.fenvitix.api.webview.INTLWebView;
import com.fenvitix.api.webview.INTLWebViewObserver;
import com.fenvitix.api.webview.INTLWebViewRet;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is registered in onCreate as the observer for all eleven SDK observer
 * interfaces listed here. Every result these modules report therefore passes through the on*Notify
 * methods of this class before it reaches the game layer. The instance also holds the session
 * values (openId, token, channelId, region, gameId) and the pending push list that several methods
 * share.
 */
public class INTLWrapper implements INTLDeviceLevelObserver, INTLAuthObserver, INTLDirObserver, INTLDNSObserver,
        INTLFriendObserver, INTLLBSObserver, INTLNoticeObserver, INTLPushObserver,
        INTLBindRewardObserver, INTLUpdateObserver, INTLWebViewObserver, ApiModuleInterface {

    /**
     * Starts the wrapper and must run before any request method. The SDK is initialized with
     * GUCommon.getMainActivity(), so the main activity has to exist at this point. The steps run
     * in a fixed order: native utility setup, a permission request, SDK initialization, observer
     * registration, native compliance setup, default region, game id lookup, the optional
     * frame-time hook and finally deep-link handling for the launch intent.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("INTLWrapper", "onCreate");
        // Native setup runs before anything else here, ahead of the permission request and SDK
        // initialization. Like every native method in this class, it relies on the libraries
        // loaded by the static block, which runs when the class is initialized.
        initUtility();
        // Only permissions not yet granted are requested. The system's answer comes back through
        // onRequestPermissionsResult, which hands it to the SDK unchanged.
        RequestDynamicPermissions();
        // init sdk
        Log.i("INTLWrapper", "Init INTLSDK Begin");
        // The SDK is initialized before any observer is registered, so every set*Observer call
        // below is made on a module that has already been initialized.
        INTLSDK.initialize(GUCommon.getMainActivity());
        INTLAuth.setAuthObserver(this);
        INTLFriend.setFriendObserver(this);
        INTLNotice.setNoticeObserver(this);
        INTLPush.setPushObserver(this);
        INTLWebView.setWebViewObserver(this);
        INTLLBS.setLBSObserver(this);
        // Analytics is initialized before its device-level observer is set, so a later
        // queryDeviceLevel result reaches onDeviceLevelNotify.
        INTLAnalytics.init();
        INTLAnalytics.setDeviceLevelObserver(this);
        INTLUpdate.setUpdateObserver(this);
        INTLDir.setDirObserver(this);
        INTLTools.SetBindRewardObserver(this);
        INTLTools.setDNSObserver(this);

        // Native compliance setup runs only after every observer is in place.
        initCompliance();
        Log.i("INTLWrapper", "Init INTLSDK End");
        // default to us
        region = "840";

        Log.i("INTLWrapper", "GUCommon.getConfig: gameId");
        // The game id comes from the "GameId" config key and can be null when that key is missing.
        // In that case setCompianceUserProfile refuses to run and reports "|gameId" in its
        // message.
        gameId = GUCommon.getConfig("GameId");
        Log.i("INTLWrapper", String.format("gameId: %s", gameId));
        // Any non-null value for "postFrameTime" turns the hook on. The delegate then sends each
        // frame time to the native PostFrameTimeInSession. initSDK assigns the same static
        // delegate with a different target, so whichever of the two runs last decides where frame
        // times go.
        if (GUCommon.getConfig("postFrameTime") != null) {
            GUCommon.postFrameTimeDelegate = new GUCommon.PostFrameTimeInterface() {
                @Override
                public void post(float frameTime) {
                    PostFrameTimeInSession(frameTime);
                }
            };
        }

        // deeplink
        Intent intent = GUCommon.getMainActivity().getIntent();
        // The action is read only so it can be logged. Only the data URI affects behaviour.
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        Log.i("deeplink", "appLinkAction = " + appLinkAction + ", appLinkData = " + appLinkData);
        // A launch without a data URI skips deep-link handling. Otherwise the URI is handed to
        // INTLDeepLink in string form.
        if (appLinkData != null) {
            INTLDeepLink.receive(appLinkData.toString());
        }
    }

    /**
     * Forwards the new intent to the SDK first and then repeats the deep-link step from onCreate.
     * A link that reaches an activity that is already running is therefore handled the same way as
     * a link that launched it.
     */
    public void onNewIntent(Intent intent) {
        INTLSDK.onNewIntent(intent);

        // deeplink
        Uri appLinkData = intent.getData();
        if (appLinkData != null) {
            INTLDeepLink.receive(appLinkData.toString());
        }
    }

    /**
     * Passes every permission result to the SDK unchanged, including the answer to the request
     * made in RequestPermission with code 100.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes activity results to the SDK unchanged; a null data intent is allowed by the
     * signature.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        INTLSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Device-level result. On ret_code_ 0 it sends {flag 0, deviceLevel}. Any other code goes
     * through errCallback under the same event name "onDeviceLevel", so listeners get both
     * outcomes on one name and tell them apart by flag.
     */
    @Override
    public void onDeviceLevelNotify(INTLDeviceLevelResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject res = new JSONObject();
                res.put("flag", 0);
                res.put("deviceLevel", result.device_level_);
                GUCommon.cmnCallback("onDeviceLevel", res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onDeviceLevel", result);
        }
    }

    /**
     * Directory tree result. On success it sends tree id, node id, tree info and role info under
     * "onDirResult". Failures use the errCallback shape under the same name.
     */
    @Override
    public void OnDirTreeResultNotify(INTLDirTreeResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject res = new JSONObject();
                res.put("flag", 0);
                res.put("treeId", result.tree_id_);
                res.put("nodeId", result.node_id_);
                res.put("treeInfo", result.tree_info_);
                res.put("roleInfo", result.role_info_);
                GUCommon.cmnCallback("onDirResult", res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onDirResult", result);
        }
    }

    /**
     * No success branch exists here: every base result, including ret_code_ 0, is sent in the
     * errCallback shape under "onBaseResult", with flag carrying the code.
     */
    @Override
    public void onBaseResultNotify(INTLResult result) {
        errCallback("onBaseResult", result);
    }

    /**
     * Login result. Success and failure use different event names: "onAuthorizedSuccess" when
     * ret_code_ is 0 and "onAuthorizedFailed" otherwise. Listeners therefore must subscribe to
     * both names.
     */
    @Override
    public void onAuthResultNotify(INTLAuthResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                // flag is always 0 in this branch because it copies ret_code_, which the check
                // above has just confirmed is 0.
                jsonRet.put("flag", result.ret_code_);
                jsonRet.put("methodId", result.method_id_);
                // userType and os are fixed strings added to every success payload; they are not
                // taken from the SDK result.
                jsonRet.put("userType", "intl");
                jsonRet.put("os", "Android");
                // The assignment inside put also stores the openid in the openId field. token and
                // channelId are stored the same way below. This happens only on success, so a
                // failed login keeps the values of the last successful one.
                // setCompianceUserProfile uses these fields as fallbacks.
                jsonRet.put("openid", openId = result.openid_);
                jsonRet.put("openkey", token = result.token_);
                jsonRet.put("userName", result.user_name_);
                jsonRet.put("gender", result.gender_);
                jsonRet.put("birthday", result.birthday_);
                jsonRet.put("channelId", channelId = result.channelid_);
                jsonRet.put("channel", result.channel_);
                jsonRet.put("channelInfo", result.channel_info_);
                jsonRet.put("regChannelDis", result.reg_channel_dis_);
                jsonRet.put("confirmCode", result.confirm_code_);
                jsonRet.put("pf", result.pf_);
                jsonRet.put("pfKey", result.pf_key_);
                jsonRet.put("pic", result.picture_url_);
                jsonRet.put("isFirstLogin", result.first_login_);
                jsonRet.put("realNameAuth", result.real_name_auth_);
                jsonRet.put("bindList", result.bind_list_);
                jsonRet.put("isLIAccountDelete", result.del_li_account_status_);
                GUCommon.cmnCallback("onAuthorizedSuccess", jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onAuthorizedFailed", result);
        }
    }

    /**
     * Account-operation result, sent under "onAccountResult". It covers the uid, token, expiry,
     * registration and binding flags, and the uids and openids of linked accounts. Failures use
     * the errCallback shape under the same name.
     */
    @Override
    public void onAccountResultNotify(INTLAccountResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("flag", 0);
                jsonRet.put("methodId", result.method_id_);
                jsonRet.put("channelId", result.channelid_);
                jsonRet.put("channel", result.channel_);
                jsonRet.put("seqId", result.seq_id_);
                jsonRet.put("userName", result.user_name_);
                jsonRet.put("uid", result.uid_);
                jsonRet.put("token", result.token_);
                jsonRet.put("expireTime", result.expire_time_);
                jsonRet.put("isRegister", result.is_register_);
                jsonRet.put("isSetPassword", result.is_set_password_);
                jsonRet.put("isReceiveEmail", result.is_receive_email_);
                jsonRet.put("canBind", result.can_bind_);
                jsonRet.put("verifyCodeExpireTime", result.verify_code_expire_time_);
                jsonRet.put("hasGameSaccUid", result.has_game_sacc_uid_);
                jsonRet.put("hasGameSaccOpenId", result.has_game_sacc_openid_);
                jsonRet.put("hasLiUid", result.has_li_uid_);
                jsonRet.put("hasLiOpenId", result.has_li_openid_);
                jsonRet.put("needNotify", result.need_notify_);
                jsonRet.put("gameSaccUid", result.game_sacc_uid_);
                jsonRet.put("gameSaccOpenId", result.game_sacc_openid_);
                jsonRet.put("liUid", result.li_uid_);
                jsonRet.put("liOpenId", result.li_openid_);
                GUCommon.cmnCallback("onAccountResult", jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onAccountResult", result);
        }
    }

    /**
     * IP-info result. It has no success branch: the payload is always sent with flag set to
     * ret_code_, so listeners must check flag themselves.
     */
    @Override
    public void onIPInfoResultNotify(INTLLBSIPInfoResult result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("flag", result.ret_code_);
            jsonRet.put("errMsg", result.ret_msg_);
            jsonRet.put("thirdCode", result.third_code_);
            jsonRet.put("thirdMsg", result.third_msg_);
            jsonRet.put("region", result.region_);
            jsonRet.put("alpha", result.alpha2_);
            // region is overwritten with every IP-info result, even a failed one, and replaces the
            // default set in onCreate. setCompianceUserProfile then uses this value when its
            // request has no region.
            this.region = result.region_;
            GUCommon.cmnCallback("onIpInfoResult", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDNSResultNotify(INTLDNSResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("flag", 0);
                jsonRet.put("host", result.host_);
                jsonRet.put("v4", result.v4_);
                jsonRet.put("v6", result.v6_);
                GUCommon.cmnCallback("onDNSResult", jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onDNSResult", result);
        }
    }

    /**
     * Notice data is flattened into three nested levels: notices, each notice's contents, and each
     * content's pictures. For example, 2 notices that each have 1 content with 3 pictures give a
     * noticeList of length 2, where each contentList has length 1 and each picList has length 3.
     */
    @Override
    public void onLoadNoticeData(INTLNoticeResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("flag", 0);
                jsonRet.put("seqId", result.seq_id_);
                JSONArray noticeInfoList = new JSONArray();
                for (INTLNoticeInfo info : result.noticeinfo_list_) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("noticeId", info.notice_id_);
                    jsonObj.put("appId", info.app_id_);
                    jsonObj.put("appNoticeId", info.app_notice_id_);
                    jsonObj.put("status", info.status_);
                    jsonObj.put("startTime", info.start_time_);
                    jsonObj.put("endTime", info.end_time_);
                    jsonObj.put("updateTime", info.update_time_);
                    jsonObj.put("areaList", info.area_list_);
                    jsonObj.put("extra", info.extra_data_);
                    JSONArray content_list = new JSONArray();
                    for (INTLNoticeContent content : info.content_list_) {
                        JSONObject contentObj = new JSONObject();
                        contentObj.put("contentId", content.content_id_);
                        contentObj.put("appContentId", content.app_content_id_);
                        contentObj.put("title", content.title_);
                        contentObj.put("content", content.content_);
                        contentObj.put("lang", content.lang_type_);
                        contentObj.put("updateTime", content.update_time_);
                        contentObj.put("extra", content.extra_data_);
                        JSONArray picList = new JSONArray();
                        for (INTLNoticePictureInfo picInfo : content.picture_list_) {
                            JSONObject picObj = new JSONObject();
                            picObj.put("url", picInfo.url_);
                            picObj.put("hash", picInfo.hash_);
                            picObj.put("redirectUrl", picInfo.redirect_url_);
                            picList.put(picObj);
                        }
                        contentObj.put("picList", picList);
                        content_list.put(contentObj);
                    }
                    jsonObj.put("contentList", content_list);
                    noticeInfoList.put(jsonObj);
                }
                jsonRet.put("noticeList", noticeInfoList);
                GUCommon.cmnCallback("onNoticeLoaded", jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onNoticeLoaded", result);
        }
    }

    /**
     * Push results collect here between calls to getAllPushContent. That method sends the
     * collected list and then starts a new empty array.
     */
    JSONArray pushList = new JSONArray();

    /**
     * Push results are only buffered; nothing is sent out until getAllPushContent runs. A failed
     * push result is only logged and never reaches the game layer.
     */
    @Override
    public void onPushRetNotify(INTLPushResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("type", result.type_);
                jsonRet.put("notification", result.notification_);
                pushList.put(jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("INTLWrapper", "pushNotify error: " + result.toString());
        }
    }

    /**
     * Friend query result. Each person becomes an object with openId, name, gender, picture,
     * location, language and extra, collected in order under "friendList".
     */
    @Override
    public void onQueryFriendNotify(INTLFriendResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject jsonRet = new JSONObject();
                jsonRet.put("flag", 0);
                JSONArray friendList = new JSONArray();
                for (INTLPersonInfo info : result.friend_info_list_) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("openId", info.openid_);
                    jsonObj.put("userName", info.user_name_);
                    jsonObj.put("gender", info.gender_);
                    jsonObj.put("pic", info.picture_url_);
                    jsonObj.put("country", info.country_);
                    jsonObj.put("province", info.province_);
                    jsonObj.put("city", info.city_);
                    jsonObj.put("lang", info.language_);
                    jsonObj.put("extra", info.extra_json_);
                    friendList.put(jsonObj);
                }
                jsonRet.put("friendList", friendList);
                GUCommon.cmnCallback("onQueryFriend", jsonRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onQueryFriend", result);
        }
    }

    /**
     * Same behaviour as onBaseResultNotify: every result goes out in the errCallback shape under
     * "onBaseResult", whatever its code.
     */
    @Override
    public void onBaseRetNotify(INTLResult result) {
        errCallback("onBaseResult", result);
    }

    /**
     * Update progress has no ret-code branch. Every report is sent under "onUpdateProgress", and a
     * problem shows up only in errMsg, taken from error_msg_. The size, speed and progress values
     * are copied as the SDK supplies them.
     */
    @Override
    public void OnUpdateProgressNotify(INTLUpdateProgress result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("methodId", result.method_id_);
            jsonRet.put("actionType", result.action_type_);
            jsonRet.put("repoId", result.repo_id_);
            jsonRet.put("taskId", result.task_id_);
            jsonRet.put("step", result.update_step_);
            jsonRet.put("finishedSize", result.finished_size_);
            jsonRet.put("totalSize", result.total_size_);
            jsonRet.put("speed", result.speed_);
            jsonRet.put("remainTime", result.remain_time_);
            jsonRet.put("stepProgress", result.step_progress_);
            jsonRet.put("totalProgress", result.total_progress_);
            jsonRet.put("errMsg", result.error_msg_);
            GUCommon.cmnCallback("onUpdateProgress", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * New-version information for a repository update is sent under "onUpdateNewVersionInfo". The
     * game version is sent under the key "gameVersion" and the download size under "downloadSize".
     */
    @Override
    public void OnUpdateStartRepoNewVersionInfoNotify(INTLUpdateStartRepoNewVersionInfo result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("methodId", result.method_id_);
            jsonRet.put("actionType", result.action_type_);
            jsonRet.put("newVersionType", result.new_version_type_);
            jsonRet.put("gameVersion", result.version_);
            jsonRet.put("downloadSize", result.need_download_size_);
            jsonRet.put("definedStr", result.game_defined_str_);
            GUCommon.cmnCallback("onUpdateNewVersionInfo", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional-repo init result. It is always sent, with flag set to ret_code_, together with the
     * same error fields errCallback uses plus methodId, actionType and repoId.
     */
    @Override
    public void OnUpdateOptionalRepoInitResultNotify(INTLUpdateOptionalRepoInitResult result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("flag", result.ret_code_);
            jsonRet.put("errMsg", result.ret_msg_);
            jsonRet.put("thirdCode", result.third_code_);
            jsonRet.put("thirdMsg", result.third_msg_);
            jsonRet.put("extraJson", result.extra_json_);
            jsonRet.put("rawData", result.toJSONObject());
            jsonRet.put("methodId", result.method_id_);
            jsonRet.put("actionType", result.action_type_);
            jsonRet.put("repoId", result.repo_id_);
            GUCommon.cmnCallback("onUpdateOptionalInitResultResult", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Final update result. It has the same shape as the optional-repo init payload plus taskId.
     * The taskId lets listeners match it with the id returned through "onDownloadOptionalFiles".
     */
    @Override
    public void OnUpdateResultNotify(INTLUpdateResult result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("flag", result.ret_code_);
            jsonRet.put("errMsg", result.ret_msg_);
            jsonRet.put("thirdCode", result.third_code_);
            jsonRet.put("thirdMsg", result.third_msg_);
            jsonRet.put("extraJson", result.extra_json_);
            jsonRet.put("rawData", result.toJSONObject());
            jsonRet.put("methodId", result.method_id_);
            jsonRet.put("actionType", result.action_type_);
            jsonRet.put("repoId", result.repo_id_);
            jsonRet.put("taskId", result.task_id_);
            GUCommon.cmnCallback("onUpdateResult", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Web view message. On success the message type and its JSON text go out under
     * "onWebViewResult"; failures use the errCallback shape under the same name.
     */
    @Override
    public void onWebViewOptNotify(INTLWebViewRet result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject res = new JSONObject();
                res.put("flag", 0);
                res.put("msgType", result.msg_type_);
                res.put("msgJsonData", result.msg_json_data_);
                GUCommon.cmnCallback("onWebViewResult", res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onWebViewResult", result);
        }
    }

    /**
     * Bind-reward result. The SDK's content_ field is sent under the key "canSend", together with
     * the image, under "onBindRewardResult".
     */
    @Override
    public void onBindRewardResultNotify(INTLBindRewardResult result) {
        if (result.ret_code_ == 0) {
            try {
                JSONObject res = new JSONObject();
                res.put("flag", 0);
                res.put("canSend", result.content_);
                res.put("image", result.image_);
                GUCommon.cmnCallback("onBindRewardResult", res);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            errCallback("onBindRewardResult", result);
        }
    }

    /**
     * Returns the SDK's current auth result as JSON text right away. If serialization throws
     * JSONException, it returns an empty string instead.
     */
    public String getAuthResult() {
        try {
            return INTLAuth.getAuthResult().toJSONString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Device level as text, e.g. level 2 becomes "2". No callback is involved.
     */
    public String getDeviceLevel() {
        return String.valueOf(INTLAnalytics.getDeviceLevel());
    }

    /**
     * Returns the SDK-encrypted form of request.url, or an empty string when the request has no
     * "url" key.
     */
    public String getEncryptUrl(JSONObject request) {
        String ret = "";
        String url = request.optString("url", null);
        if (url != null)
            ret = INTLWebView.getEncryptUrl(url);

        return ret;
    }

    /**
     * Reads the integer meta-data entry INTL_CHANNEL from the app's own manifest. Joining it to an
     * empty string turns it into text, e.g. 3 becomes "3". If the package lookup throws
     * NameNotFoundException, the empty string is returned.
     */
    public String getChannel() {
        String channel = "";
        Activity activity = GUCommon.getMainActivity();
        try {
            ApplicationInfo ai;
            ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Bundle.getInt returns 0 for a missing key, so a manifest without INTL_CHANNEL gives
            // "0" rather than "".
            channel = channel + bundle.getInt("INTL_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return channel;
    }

    /**
     * Looks up request.key in the SDK config. It returns "" when the request has no key and also
     * when the config has no value for it, so callers cannot tell the two cases apart.
     */
    public String getConfig(JSONObject request) {
        String key, result = "";
        key = request.optString("key", null);
        if (key != null)
            result = INTLConfig.getString(key, "");

        return result;
    }

    /**
     * Uses the "param" key as the package name; it returns false when that key is missing.
     */
    public boolean isAppInstalled(JSONObject request) {
        String bundleId = request.optString("param", null);
        if (bundleId != null) {
            return IT.isAppInstalledWithoutContext(bundleId);
        }
        return false;
    }

    /**
     * FAQ screens are opened on the UI thread. This and all later request methods return right
     * after posting their work.
     */
    public void showAllFAQSec() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLCustomer.showAllFAQSections();
            }
        });
    }

    /**
     * The request is captured by reference and only read when the Runnable runs. Changes the
     * caller makes to the same JSONObject after this call can therefore change what is read.
     */
    public void showFAQSec(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sectionID = paramsObj.optString("sectionId", null);
                if (sectionID != null) {
                    INTLCustomer.showFAQSection(sectionID);
                }
            }
        });
    }

    public void showSingleFAQSec(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String faqID = paramsObj.optString("faqId", null);
                if (faqID != null) {
                    INTLCustomer.showSingleFAQ(faqID);
                }
            }
        });
    }

    /**
     * Reports one step of a named custom event through native code. A missing step becomes
     * Integer.MIN_VALUE and fails the step >= 0 check. result defaults to true and errCode to 0,
     * and params is turned into a string map first.
     */
    public void reportCustomEventStep(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventName = paramsObj.optString("eventName", null);
                int step = paramsObj.optInt("step", Integer.MIN_VALUE);
                String stepMsg = paramsObj.optString("stepName", null);
                boolean result = paramsObj.optBoolean("result", true);
                int errCode = paramsObj.optInt("errCode", 0);
                JSONObject params = paramsObj.optJSONObject("params");

                // A step is reported only when eventName and stepName are present and step is 0 or
                // more. For example, {eventName:"e", step:2, stepName:"s"} is sent, but the same
                // request without step is silently dropped with no callback.
                if (eventName != null && step >= 0 && stepMsg != null) {
                    ReportCustomEventStep(eventName, step, stepMsg, result, errCode, JsonObject2HashMap(params));
                }
            }
        });
    }

    /**
     * Login version of reportCustomEventStep, without an event name: it needs a step of 0 or more
     * and a stepName.
     */
    public void reportLoginStep(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int step = paramsObj.optInt("step", Integer.MIN_VALUE);
                String stepMsg = paramsObj.optString("stepName", null);
                boolean result = paramsObj.optBoolean("result", true);
                int errCode = paramsObj.optInt("errCode", 0);
                JSONObject params = paramsObj.optJSONObject("params");

                if (step >= 0 && stepMsg != null) {
                    ReportLoginStep(step, stepMsg, result, errCode, JsonObject2HashMap(params));
                }
            }
        });
    }

    /**
     * Payment version of reportLoginStep, with the same defaults and the same validation.
     */
    public void reportPayStep(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int step = paramsObj.optInt("step", Integer.MIN_VALUE);
                String stepMsg = paramsObj.optString("stepName", null);
                boolean result = paramsObj.optBoolean("result", true);
                int errCode = paramsObj.optInt("errCode", 0);
                JSONObject params = paramsObj.optJSONObject("params");

                if (step >= 0 && stepMsg != null) {
                    ReportPayStep(step, stepMsg, result, errCode, JsonObject2HashMap(params));
                }
            }
        });
    }

    /**
     * Initializes compliance with explicit credentials. gameId, openId and token are required, and
     * channelId falls back to 131 when it is missing.
     */
    public void initAdultCompliance(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameId = paramsObj.optString("gameId", null);
                String openId = paramsObj.optString("openId", null);
                String token = paramsObj.optString("token", null);
                int channelId = paramsObj.optInt("channelId", 131);

                if (gameId != null && openId != null && token != null) {
                    boolean result = INTLCompliance.init(gameId, openId, token, channelId);
                    // The boolean result is sent as flag 0 for true and -1 for false with method
                    // id 911. When a required value is missing, nothing is called and no callback
                    // is sent.
                    complianceCallback(911, result ? 0 : -1, "");
                }
            }
        });
    }

    /**
     * Compliance init without parameters. The result is sent as flag 0 or -1 with method id 910.
     */
    public void initAdultComplianceNoParams() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean result = INTLCompliance.init();
                complianceCallback(910, result ? 0 : -1, "");
            }
        });
    }

    /**
     * Asks compliance whether request.region is in the EEA. A missing region skips the call, and
     * no callback is sent by this method itself.
     */
    public void queryIsEEA(JSONObject request){
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String region = paramsObj.optString("region", null);
                if (region != null) {
                    INTLCompliance.queryIsEEA(region);
                }
            }
        });
    }

    /**
     * Asks for the compliance strategy of request.region. A missing region skips the call.
     */
    public void queryStrategy(JSONObject request){
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String region = paramsObj.optString("region", null);
                if (region != null) {
                    INTLCompliance.queryStrategy(region);
                }
            }
        });
    }

    /**
     * Sets compliance user info; region and birthday are both required, and either one missing
     * skips the call.
     */
    public void setUserInfo(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String region = paramsObj.optString("region", null);
                String birthday = paramsObj.optString("birthday", null);

                if (region != null && birthday != null) {
                    INTLCompliance.setUserInfo(region, birthday);
                }
            }
        });
    }

    public void queryUserInfoCompliance() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLCompliance.queryUserInfo();
            }
        });
    }

    /**
     * Assigns the same static frame-time delegate as onCreate, but points it at
     * INTLAnalytics.PostFrameTimeInSession instead of the native method. It is likewise enabled
     * only by a non-null "postFrameTime" config value.
     */
    @Override
    public void initSDK() {
        if (GUCommon.getConfig("postFrameTime") != null) {
            GUCommon.postFrameTimeDelegate = new GUCommon.PostFrameTimeInterface() {
                @Override
                public void post(float frameTime) {
                    INTLAnalytics.PostFrameTimeInSession(frameTime);
                }
            };
        }
    }

    /**
     * Sends one analytics event once for each comma-separated channel. params becomes a string
     * map, and a missing extra is sent as "{}".
     */
    public void reportEvent(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventName = paramsObj.optString("eventName", null);
                String channels = paramsObj.optString("channels", "");
                JSONObject params = paramsObj.optJSONObject("params");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (eventName != null) {
                    HashMap<String, String> paramsMap = JsonObject2HashMap(params);
                    String extraStr = extra != null ? extra.toString() : "{}";
                    // "a,b" splits into two channels and gives two reportEvent calls. The default
                    // "" splits into a single empty string, so one call is still made with an
                    // empty channel.
                    String[] channelList = channels.split(",");
                    for (int i = 0; i < channelList.length; i++) {
                        INTLAnalytics.reportEvent(eventName, paramsMap, channelList[i], extraStr);
                    }
                }
            }
        });
    }

    /**
     * Only a latency above 0 is forwarded. A missing value (Integer.MIN_VALUE), 0 and negative
     * values are all dropped.
     */
    public void postNetworkLatencyInSession(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int latency = paramsObj.optInt("latency", Integer.MIN_VALUE);

                if (latency > 0) {
                    PostNetworkLatencyInSession(latency);
                }
            }
        });
    }

    /**
     * The level arrives later through onDeviceLevelNotify as "onDeviceLevel"; for an immediate
     * value use getDeviceLevel instead.
     */
    public void queryDeviceLevel() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAnalytics.queryDeviceLevel();
            }
        });
    }

    /**
     * This and the following no-argument methods only run the matching native call on the UI
     * thread. Their outcome, if any, is not produced here.
     */
    public void bindUsePluginCache() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindUsePluginCache();
            }
        });
    }

    /**
     * Marks a session as loaded through native code; a missing sessionName skips the call.
     */
    public void markSessionLoad(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sessionName = paramsObj.optString("sessionName", null);

                if (sessionName != null) {
                    MarkSessionLoad(sessionName);
                }
            }
        });
    }

    public void markSessionClosed() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarkSessionClosed();
            }
        });
    }

    public void loginUsingPluginCache() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginUsingPluginCache();
            }
        });
    }

    /**
     * Asks whether an account is registered. passwordType is worked out from the account text, and
     * a missing extra is sent as "{}".
     */
    public void queryRegisterStatus(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.queryRegisterStatus(account, passwordType, phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Requests a verification code. It needs an account and a codeType of 0 or more; a missing
     * codeType becomes Integer.MIN_VALUE and fails the check.
     */
    public void requestVerifyCode(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                int codeType = paramsObj.optInt("codeType", Integer.MIN_VALUE);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null && codeType >= 0) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.requestVerifyCode(account, codeType, passwordType, phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Checks a verification code; account, verifyCode and a codeType of 0 or more are all
     * required.
     */
    public void queryVerifyCodeStatus(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                String verifyCode = paramsObj.optString("verifyCode", null);
                int codeType = paramsObj.optInt("codeType", Integer.MIN_VALUE);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null && verifyCode != null && codeType >= 0) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.queryVerifyCodeStatus(account, passwordType, verifyCode, codeType, phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Registers a custom account. account, password, verifyCode and an accountProfile object are
     * all required, and any one missing skips the call.
     */
    public void customAccountRegister(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                String password = paramsObj.optString("password", null);
                String verifyCode = paramsObj.optString("verifyCode", null);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject accountProfile = paramsObj.optJSONObject("accountProfile");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null && password != null && verifyCode != null && accountProfile != null) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAccountProfile profile = new INTLAccountProfile();

                    // Each profile field is set only when its key is present. A key that is absent
                    // keeps whatever default INTLAccountProfile has.
                    if (accountProfile.has("userName")) {
                        profile.user_name_ = accountProfile.optString("userName", "");
                    }

                    if (accountProfile.has("birthday")) {
                        profile.birthday_ = accountProfile.optString("birthday", "");
                    }

                    if (accountProfile.has("isReceiveEmail")) {
                        // The boolean is stored as an int: true gives 1 and false gives 0.
                        profile.is_receive_email_ = accountProfile.optBoolean("isReceiveEmail", false) ? 1 : 0;
                    }

                    if (accountProfile.has("region")) {
                        profile.region_ = accountProfile.optString("region", "");
                    }

                    if (accountProfile.has("langType")) {
                        profile.lang_type_ = accountProfile.optString("langType", "");
                    }

                    // The profile's extra comes from accountProfile.extra, not from the top-level
                    // extra, which is sent separately as the last argument.
                    if (accountProfile.optJSONObject("extra") != null) {
                        profile.extra_json_ = accountProfile.optJSONObject("extra").toString();
                    }

                    INTLAuth.register(account, password, passwordType, verifyCode, phoneAreaCode, profile,
                            extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Sets account info and needs an accountPlatType of 0 or more. channel, channelId and langType
     * have fixed fallbacks when they are missing.
     */
    public void customAccountSetAccountInfo(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "LevelInfinite");
                int channelId = paramsObj.optInt("channelId", 131);
                String langType = paramsObj.optString("langType", "en");
                int accountPlatType = paramsObj.optInt("accountPlatType", Integer.MIN_VALUE);
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (accountPlatType >= 0) {
                    INTLAuth.setAccountInfo(channel, channelId, langType, accountPlatType, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Loads notices with no required fields: region falls back to "0" and langType to "en". The
     * data arrives through onLoadNoticeData as "onNoticeLoaded".
     */
    public void loadNotice(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String region = paramsObj.optString("region", "0");
                String langType = paramsObj.optString("langType", "en");
                JSONObject extra = paramsObj.optJSONObject("extra");

                INTLNotice.loadNoticeData(region, langType, extra != null ? extra.toString() : "{}");
            }
        });
    }

    /**
     * Opens a URL in the SDK web view. Only url is required. The fallbacks are screenType 1, not
     * full screen, URL encoding on and in-app rather than browser.
     */
    public void openUrl(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = paramsObj.optString("url", null);
                int screenType = paramsObj.optInt("screenType", 1);
                boolean isFullScreen = paramsObj.optBoolean("isFullScreen", false);
                boolean isUseUrlEncode = paramsObj.optBoolean("isUseURLEncode", true);
                boolean isBrowser = paramsObj.optBoolean("isBrowser", false);
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (url != null) {
                    INTLWebView.openUrl(url, screenType, isFullScreen, isUseUrlEncode, isBrowser,
                            extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * The result arrives through onIPInfoResultNotify, which also updates the region field.
     */
    public void requestIPInfo() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLLBS.requestIPInfo();
            }
        });
    }

    /**
     * Starts a login for request.channel. The result comes back through onAuthResultNotify, which
     * caches openId, token and channelId when the login succeeds.
     */
    public void login(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", null);
                String permission = paramsObj.optString("permissions", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (channel != null) {
                    INTLAuth.login(channel, permission, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    public void autoLogin() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAuth.autoLogin();
            }
        });
    }

    /**
     * Logout has no required field: channel falls back to "" and channelOnly to false.
     */
    public void logout(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "");
                boolean channelOnly = paramsObj.optBoolean("channelOnly", false);
                INTLAuth.logout(channel, channelOnly);
            }
        });
    }

    public void resetGuest() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAuth.resetGuest();
            }
        });
    }

    /**
     * Binds another channel; only channel is required, and permissions falls back to "".
     */
    public void bindWithChannel(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", null);
                String permission = paramsObj.optString("permissions", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (channel != null) {
                    INTLAuth.bind(channel, permission, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Any supplied channelId is accepted, including 0 and negative values. Only a missing or
     * non-numeric value, which becomes Integer.MIN_VALUE, skips the call.
     */
    public void unbindWithChannel(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int channelId = paramsObj.optInt("channelId", Integer.MIN_VALUE);
                String uid = paramsObj.optString("uid", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (channelId > Integer.MIN_VALUE) {
                    INTLAuth.unbind(channelId, uid, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Shares through a channel. type must be above 0, so a missing type (Integer.MIN_VALUE) or 0
     * skips the call. Text and path fields are copied only when present; otherwise reqInfo keeps
     * its defaults.
     */
    public void share(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "");
                int type = paramsObj.optInt("type", Integer.MIN_VALUE);
                paramsObj.optString("fOpenid", null);
                String title = paramsObj.optString("title", null);
                String text = paramsObj.optString("text", null);
                String imgPath = paramsObj.optString("imgPath", null);
                String thumbPath = paramsObj.optString("thumbPath", null);
                String mediaPath = paramsObj.optString("mediaPath", null);
                String link = paramsObj.optString("link", null);
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (type > 0) {
                    INTLFriendReqInfo reqInfo = new INTLFriendReqInfo();
                    reqInfo.type_ = type;
                    if (title != null) {
                        reqInfo.title_ = title;
                    }
                    if (text != null) {
                        reqInfo.description_ = text;
                    }
                    if (imgPath != null) {
                        reqInfo.image_path_ = imgPath;
                    }
                    if (thumbPath != null) {
                        reqInfo.thumb_path_ = thumbPath;
                    }
                    if (mediaPath != null) {
                        reqInfo.media_path_ = mediaPath;
                    }
                    if (link != null) {
                        reqInfo.link_ = link;
                    }
                    if (extra != null) {
                        reqInfo.extra_json_ = extra.toString();
                    }

                    INTLFriend.share(reqInfo, channel);
                }
            }
        });
    }

    /**
     * Same field mapping and type > 0 rule as share, but the request is sent as a direct message.
     */
    public void sendMessage(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "");
                int type = paramsObj.optInt("type", Integer.MIN_VALUE);
                paramsObj.optString("fOpenid", null);
                String title = paramsObj.optString("title", null);
                String text = paramsObj.optString("text", null);
                String imgPath = paramsObj.optString("imgPath", null);
                String thumbPath = paramsObj.optString("thumbPath", null);
                String mediaPath = paramsObj.optString("mediaPath", null);
                String link = paramsObj.optString("link", null);
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (type > 0) {
                    INTLFriendReqInfo reqInfo = new INTLFriendReqInfo();
                    reqInfo.type_ = type;
                    if (title != null) {
                        reqInfo.title_ = title;
                    }
                    if (text != null) {
                        reqInfo.description_ = text;
                    }
                    if (imgPath != null) {
                        reqInfo.image_path_ = imgPath;
                    }
                    if (thumbPath != null) {
                        reqInfo.thumb_path_ = thumbPath;
                    }
                    if (mediaPath != null) {
                        reqInfo.media_path_ = mediaPath;
                    }
                    if (link != null) {
                        reqInfo.link_ = link;
                    }
                    if (extra != null) {
                        reqInfo.extra_json_ = extra.toString();
                    }

                    INTLFriend.sendMessage(reqInfo, channel);
                }
            }
        });
    }

    /**
     * Queries friends with no required fields: page and count fall back to 0 and isInGame to true.
     * The area id is always sent as an empty string, and results arrive as "onQueryFriend".
     */
    public void queryFriends(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "");
                int page = paramsObj.optInt("page", 0);
                int count = paramsObj.optInt("count", 0);
                boolean isInGame = paramsObj.optBoolean("isInGame", true);
                String areaId = "";
                JSONObject extra = paramsObj.optJSONObject("extra");

                INTLFriend.queryFriends(page, count, isInGame, channel,
                        extra != null ? extra.toString() : "{}", areaId);
            }
        });
    }

    public void queryUserInfo() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAuth.queryUserInfo();
            }
        });
    }

    public void queryAccountProfile() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAuth.queryAccountProfile();
            }
        });
    }

    public void queryAccountRegInfo() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAuth.queryAccountRegistrationInfo();
            }
        });
    }

    /**
     * Modifies the profile. Only keys present in the request are copied, so a request with just
     * {userName} changes no other field of the profile object.
     */
    public void modifyProfile(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTLAccountProfile profile = new INTLAccountProfile();

                if (paramsObj.has("userName")) {
                    profile.user_name_ = paramsObj.optString("userName", "");
                }

                if (paramsObj.has("birthday")) {
                    profile.birthday_ = paramsObj.optString("birthday", "");
                }

                if (paramsObj.has("isReceiveEmail")) {
                    profile.is_receive_email_ = paramsObj.optBoolean("isReceiveEmail", false) ? 1 : 0;
                }

                if (paramsObj.has("region")) {
                    profile.region_ = paramsObj.optString("region", "");
                }

                if (paramsObj.has("langType")) {
                    profile.lang_type_ = paramsObj.optString("langType", "");
                }

                if (paramsObj.optJSONObject("extra") != null) {
                    profile.extra_json_ = paramsObj.optJSONObject("extra").toString();
                }

                INTLAuth.modifyProfile(profile);
            }
        });
    }

    /**
     * Modifies an account. newAccount and newAccountVerifyCode are required, and a password or an
     * old-account verify code must also be non-empty.
     */
    public void modifyAccount(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String oldAccount = paramsObj.optString("oldAccount", "");
                String oldAccountVerifyCode = paramsObj.optString("oldAccountVerifyCode", "");
                String newAccountVerifyCode = paramsObj.optString("newAccountVerifyCode", null);
                String password = paramsObj.optString("password", "");
                String newAccount = paramsObj.optString("newAccount", null);
                String newAccountPhoneAreaCode = paramsObj.optString("newPhoneAreaCode", "");
                String oldAccountPhoneAreaCode = paramsObj.optString("oldPhoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (oldAccount != null && newAccount != null && newAccountVerifyCode != null &&
                        (!password.equals("") || !oldAccountVerifyCode.equals(""))) {
                    int passwordType = 3;
                    if (!oldAccount.equals("")) {
                        passwordType = oldAccountVerifyCode.equals("") ? 2 : 1;
                    }

                    int oldAccountPasswordType = 3;
                    if (!oldAccount.equals("")) {
                        oldAccountPasswordType = oldAccount.indexOf('@') >= 0 ? 1 : 2;
                    }

                    int newAccountPasswordType = newAccount.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.modifyAccount(passwordType, oldAccount, password, oldAccountPasswordType,
                            oldAccountVerifyCode, newAccount, newAccountVerifyCode, newAccountPasswordType,
                            oldAccountPhoneAreaCode, newAccountPhoneAreaCode,
                            extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Resets a password. account and newPassword are required, together with at least one of
     * verifyCode or oldPassword.
     */
    public void resetPassword(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                String newPassword = paramsObj.optString("newPassword", null);
                String oldPassword = paramsObj.optString("oldPassword", "");
                String verifyCode = paramsObj.optString("verifyCode", "");
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null && newPassword != null && (!verifyCode.equals("") || !oldPassword.equals(""))) {
                    // No old password gives type 1 (the verify-code route) and a non-empty one
                    // gives type 2. For example, {oldPassword:"x", verifyCode:""} gives 2.
                    int passwordType = oldPassword.equals("") ? 1 : 2;
                    int accountPasswordType = account.indexOf('@') >= 0 ? 1 : 2;

                    INTLAuth.resetPassword(passwordType, account, newPassword, oldPassword,
                            accountPasswordType, verifyCode, phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Only 0 and 1 are accepted. Booleans, a missing key or any other number are dropped without a
     * callback.
     */
    public void isReceiveEmail(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int isReceive = paramsObj.optInt("isReceive", Integer.MIN_VALUE);
                if (isReceive == 1 || isReceive == 0) {
                    INTLAuth.changeIsReceiveEmail(isReceive);
                }
            }
        });
    }

    public void queryIsReceiveEmail(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String account = paramsObj.optString("account", null);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (account != null) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.queryIsReceiveEmail(account, passwordType, phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Needs a channelId that is present and an account. passwordType comes from the '@' rule.
     */
    public void queryCanBind(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int channelId = paramsObj.optInt("channelId", Integer.MIN_VALUE);
                int accountPlatType = paramsObj.optInt("accountPlatType", Integer.MIN_VALUE);
                String account = paramsObj.optString("account", null);
                String phoneAreaCode = paramsObj.optString("phoneAreaCode", "");
                JSONObject extra = paramsObj.optJSONObject("extra");

                if (channelId != Integer.MIN_VALUE && account != null) {
                    int passwordType = account.indexOf('@') >= 0 ? 1 : 2;
                    INTLAuth.queryCanBind(channelId, passwordType, accountPlatType, account,
                            phoneAreaCode, extra != null ? extra.toString() : "{}");
                }
            }
        });
    }

    /**
     * Collects device and OS details into one payload and sends it as "systemInfo" from the UI
     * thread; nothing is returned to the caller.
     */
    public void getSystemInfo() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("sysVersion", SystemInfoQuery.osVersion());
                    jo.put("sysModel", SystemInfoQuery.deviceModel());
                    jo.put("Hardware", SystemInfoQuery.hardware());
                    jo.put("GLRenderer", SystemInfoQuery.GLRenderer());
                    jo.put("GLVersion", SystemInfoQuery.GLVersion());
                    jo.put("Network", SystemInfoQuery.networkString());
                    // screenSize() is read as a pair: index 0 goes to ScreenWidth and index 1 to
                    // ScreenHeight.
                    int[] screenSize = SystemInfoQuery.screenSize();
                    jo.put("ScreenWidth", screenSize[0]);
                    jo.put("ScreenHeight", screenSize[1]);
                    jo.put("Density", SystemInfoQuery.dpi());
                    // The raw memory figure is divided by 2^30 (1024³) and sent as a float. For
                    // example, 4294967296 becomes 4.0.
                    jo.put("Memory", SystemInfoQuery.memerySize() / 1073741824.0f);
                    jo.put("NetworkOperator", SystemInfoQuery.NetworkOperator());
                    jo.put("DeviceId", SystemInfoQuery.deviceId());
                    GUCommon.cmnCallback("systemInfo", jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts an update. actionType must be 0 or more and resSavePath must be present. repoId falls
     * back to 0, resCopyType to 1 and firstResPath to "".
     */
    public void startUpdate(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date startTime = new Date();
                int updateType = paramsObj.optInt("actionType", Integer.MIN_VALUE);
                long repoId = paramsObj.optLong("repoId", 0);
                int copyResType = paramsObj.optInt("resCopyType", 1);
                String resCopySavePath = paramsObj.optString("resSavePath", null);
                String resDownloadSavePath = paramsObj.optString("firstResPath", "");
                if (updateType >= 0 && resCopySavePath != null) {
                    INTLUpdate.startUpdate(updateType, repoId, copyResType, resCopySavePath, resDownloadSavePath);
                }

                // The duration covers only the synchronous startUpdate call, or nothing when
                // validation skipped it. It is logged in milliseconds in both cases.
                Date endTime = new Date();
                long duration = endTime.getTime() - startTime.getTime();
                Log.d("startUpdate", String.format("used: %d", duration));
            }
        });
    }

    /**
     * repoId falls back to 0 when missing and is passed on without a check.
     */
    public void continueUpdate(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long repoId = paramsObj.optLong("repoId", 0);
                INTLUpdate.continueUpdate(repoId);
            }
        });
    }

    /**
     * repoId and taskId both fall back to 0 and are passed on without a check.
     */
    public void stopUpdate(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long repoId = paramsObj.optLong("repoId", 0);
                int taskId = paramsObj.optInt("taskId", 0);
                INTLUpdate.stopUpdate(repoId, taskId);
            }
        });
    }

    /**
     * Only positive speeds are applied; a missing value (-1), 0 or a negative value leaves the
     * current limit as it is.
     */
    public void setMaxDownloadSpeed(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int maxSpeed = paramsObj.optInt("maxSpeed", -1);
                if (maxSpeed > 0) {
                    INTLUpdate.setMaxDownloadSpeed(maxSpeed);
                }
            }
        });
    }

    public void setBkUpdateNotificationTitle(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = paramsObj.optString("title", null);
                if (title != null) {
                    INTLUpdate.setBackgroundUpdateNotificationTitle(title);
                }
            }
        });
    }

    /**
     * A missing isEnable is treated as true, so an empty request turns background update on.
     */
    public void toggleBackgroundUpdate(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEnable = paramsObj.optBoolean("isEnable", true);
                INTLUpdate.toggleBackgroundUpdate(isEnable);
            }
        });
    }

    /**
     * Checks optional repository files. The result is returned by the SDK right away and sent as
     * "optionalFileStatus" together with the caller's reqId, which falls back to -1, so the caller
     * can match replies. repoId must be above 0 and "list" must be an array.
     */
    public void checkOptionalFiles(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reqId = paramsObj.optInt("reqId", -1);
                long repoId = paramsObj.optLong("repoId", 0);
                JSONArray filePathList = paramsObj.optJSONArray("list");
                if (repoId > 0 && filePathList != null) {
                    // The paths go into a set, so duplicates collapse. A non-string entry is taken
                    // in string form, and an index with no value becomes "".
                    Set<String> fileSet = new HashSet<String>();
                    for (int i = 0; i < filePathList.length(); i++) {
                        fileSet.add(filePathList.optString(i, ""));
                    }

                    Set<INTLUpdateOptionalRepoFilesStatus> resultSet = INTLUpdate.checkOptionalRepoFiles(repoId, fileSet);
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("reqId", reqId);
                        JSONArray resultList = new JSONArray();
                        for (INTLUpdateOptionalRepoFilesStatus status : resultSet) {
                            JSONObject sObj = new JSONObject();
                            sObj.put("filePath", status.file_path_);
                            sObj.put("totalFileNum", status.total_file_num_);
                            sObj.put("validFileNum", status.valid_file_num_);
                            sObj.put("needDownloadSize", status.need_download_size_);
                            resultList.put(sObj);
                        }
                        jObj.put("result", resultList);
                        GUCommon.cmnCallback("optionalFileStatus", jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Queues a download of optional files. The task id returned right away is sent with reqId as
     * "onDownloadOptionalFiles", and later progress and results for that task arrive through the
     * update observer. priority falls back to 50.
     */
    public void downloadOptionalFiles(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reqId = paramsObj.optInt("reqId", -1);
                long repoId = paramsObj.optLong("repoId", 0);
                int priority = paramsObj.optInt("priority", 50);
                boolean isBig = paramsObj.optBoolean("isBig", false);
                JSONArray filePathList = paramsObj.optJSONArray("list");
                if (repoId > 0 && filePathList != null) {
                    Set<String> fileSet = new HashSet<String>();
                    for (int i = 0; i < filePathList.length(); i++) {
                        fileSet.add(filePathList.optString(i, ""));
                    }

                    int taskId = INTLUpdate.downloadOptionalRepoFiles(repoId, priority, fileSet, isBig);
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("reqId", reqId);
                        jObj.put("taskId", taskId);
                        GUCommon.cmnCallback("onDownloadOptionalFiles", jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Changes a download task's priority. repoId must be above 0, and taskId and priority must
     * both be present. The boolean outcome is sent as "onModifyDownloadPriority".
     */
    public void modifyDownloadPriority(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long repoId = paramsObj.optLong("repoId", 0);
                int taskId = paramsObj.optInt("taskId", Integer.MIN_VALUE);
                int priority = paramsObj.optInt("priority", Integer.MIN_VALUE);
                if (repoId > 0 && taskId != Integer.MIN_VALUE && priority != Integer.MIN_VALUE) {
                    boolean ret = INTLUpdate.modifyDownloadPriority(repoId, taskId, priority);
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("result", ret);
                        GUCommon.cmnCallback("onModifyDownloadPriority", jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void cancelLIAccountDel() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CancelLIAccountDel();
            }
        });
    }

    public void getLIUidAndToken4AdultCert() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetLIUidAndToken4AdultCert();
            }
        });
    }

    public void queryUserInfo4Login() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QueryUserInfo4Login();
            }
        });
    }

    public void queryNeedUpgradeAndProvisionInfo() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QueryNeedUpgradeAndProvisionInfo();
            }
        });
    }

    public void upgradeSaccToLI() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpgradeSaccToLI();
            }
        });
    }

    /**
     * Only logs and then runs the native credit-card check on the UI thread.
     */
    public void verifyComplianceCreditCard() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("INTLWrapper", "ComplianceVerifyCreditCard");
                ComplianceVerifyCreditCard();
            }
        });
    }

    public void queryComplianceUserStatus() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComplianceQueryUserStatus();
            }
        });
    }

    /**
     * Accepts a status from -1 to 1. Anything else, including a missing key, is answered right
     * away through complianceCallback with method id 903 and flag -10001. For example, status 2 is
     * rejected and status 0 is forwarded.
     */
    public void setComplianceAdulthood(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = paramsObj.optInt("status", Integer.MIN_VALUE);
                if (status >= -1 && status <= 1) {
                    ComplianceSetAdulthood(status);
                } else {
                    complianceCallback(903, -10001, "参数不合法");
                }
            }
        });
    }

    /**
     * Same range check as setComplianceAdulthood; a rejection is reported with method id 907.
     */
    public void setComplianceParentCertificateStatus(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = paramsObj.optInt("status", Integer.MIN_VALUE);
                if (status >= -1 && status <= 1) {
                    ComplianceSetParentCertificateStatus(status);
                } else {
                    complianceCallback(907, -10001, "参数不合法");
                }
            }
        });
    }

    /**
     * Queries bind-reward status for an event id. The answer arrives through
     * onBindRewardResultNotify as "onBindRewardResult".
     */
    public void queryBindRewardStatus(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventId = paramsObj.optString("eventId", null);
                if (eventId != null) {
                    INTLTools.queryBindRewardStatus(eventId);
                }
            }
        });
    }

    public void sendBindReward(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventId = paramsObj.optString("eventId", null);
                // extra is read as a string, so a nested object is sent as its JSON text, and a
                // missing key is sent as "{}".
                String jsonParams = paramsObj.optString("extra", "{}");
                if (eventId != null) {
                    INTLTools.sendBindReward(eventId, jsonParams);
                }
            }
        });
    }

    /**
     * Same -1 to 1 range check; a rejection is reported with method id 904.
     */
    public void setComplianceEUAgreeStatus(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = paramsObj.optInt("status", Integer.MIN_VALUE);
                if (status >= -1 && status <= 1) {
                    ComplianceSetEUAgreeStatus(status);
                } else {
                    complianceCallback(904, -10001, "参数不合法");
                }
            }
        });
    }

    /**
     * email is required, and a missing email is reported with method id 905 and flag -10001.
     * userName falls back to "".
     */
    public void sendComplianceEmail(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String email = paramsObj.optString("email", null);
                String userName = paramsObj.optString("userName", "");
                if (email != null) {
                    ComplianceSendEmail(email, userName);
                } else {
                    complianceCallback(905, -10001, "参数不能为空");
                }
            }
        });
    }

    /**
     * Sets the compliance user profile. Each value the request leaves out is taken from this
     * instance: openId, token and channelId from the last successful login, and region from the
     * last IP-info result or the onCreate default.
     */
    public void setCompianceUserProfile(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optString with a field as fallback means a missing key takes the cached value.
                // If no login has succeeded yet, openId and token are still null, so a request
                // without them fails the check below.
                String openId = paramsObj.optString("openId", INTLWrapper.this.openId);
                String token = paramsObj.optString("token", INTLWrapper.this.token);
                // channelId is an int field, so before any login the fallback is 0 and never null;
                // it is the only value not included in the null check.
                int channelId = paramsObj.optInt("channelId", INTLWrapper.this.channelId);
                String region = paramsObj.optString("region", INTLWrapper.this.region);
                Log.i("INTLWrapper", String.format("[Compliance] | setCompianceUserProfile | gameId: %s, openId: %s, channelId: %d, region: %s", INTLWrapper.this.gameId, openId, channelId, region));
                boolean result = false;

                // gameId here is the field read from config in onCreate; the request cannot supply
                // it. A success sends flag 0 or -1 with method id 901, depending on the native
                // boolean.
                if (gameId != null && openId != null && token != null && region != null) {
                    result = ComplianceSetUserProfile(gameId, openId, token, channelId, region);
                    complianceCallback(901, result ? 0 : -1, "");
                } else {
                    // Each missing value adds its name after a '|'. For example, with no login and
                    // no openId or token in the request, the message ends in "|openId|token".
                    String info = "参数不能为空";
                    if (gameId == null) {
                        info += "|gameId";
                    }
                    if (openId == null) {
                        info += "|openId";
                    }
                    if (token == null) {
                        info += "|token";
                    }
                    if (region == null) {
                        info += "|region";
                    }
                    complianceCallback(901, -10001, info);
                }
            }
        });
    }

    /**
     * birthday is required; a missing birthday is reported with method id 906 and flag -10001.
     */
    public void commitComplianceBirthday(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String birthday = paramsObj.optString("birthday", null);
                if (birthday != null) {
                    ComplianceCommitBirthday(birthday);
                } else {
                    complianceCallback(906, -10001, "参数不能为空");
                }
            }
        });
    }

    /**
     * Passes request.jsonJsParam unchanged to the web view's JavaScript bridge; a missing key
     * skips the call.
     */
    public void callJsOnWeb(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsParam = paramsObj.optString("jsonJsParam", null);
                if (jsParam != null) {
                    INTLWebView.callJS(jsParam);
                }
            }
        });
    }

    /**
     * Registers for push on request.channel, or on the default channel named here. account falls
     * back to "".
     */
    public void regPush(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                String account = paramsObj.optString("account", "");
                INTLPush.registerPush(channel, account);
            }
        });
    }

    public void unRegPush(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                INTLPush.unregisterPush(channel);
            }
        });
    }

    /**
     * Adds a push tag; tag is required and channel has the same default as regPush.
     */
    public void setPushTag(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                String tag = paramsObj.optString("tag", null);
                if (tag != null) {
                    INTLPush.setTag(channel, tag);
                }
            }
        });
    }

    public void delPushTag(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                String tag = paramsObj.optString("tag", null);
                if (tag != null) {
                    INTLPush.deleteTag(channel, tag);
                }
            }
        });
    }

    public void clearLocalNotification(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                INTLPush.clearLocalNotifications(channel);
            }
        });
    }

    /**
     * Schedules a local notification. content and a positive fireTime are required. notificationId
     * is set only when it is positive, and the three boolean flags are stored as 1 or 0. For
     * example, {content:"c", fireTime:10} produces a notification with sound on and lights and
     * vibration off.
     */
    public void addLocalNotification(JSONObject request) {
        final JSONObject paramsObj = request;
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channel = paramsObj.optString("channel", "Firebase");
                int actionType = paramsObj.optInt("actionType", 1);
                int notificationId = paramsObj.optInt("notificationId", Integer.MIN_VALUE);
                String title = paramsObj.optString("title", null);
                String content = paramsObj.optString("content", null);
                String tickerText = paramsObj.optString("tickerText", null);
                String actionParameter = paramsObj.optString("actionParameter", null);
                int fireTime = paramsObj.optInt("fireTime", Integer.MIN_VALUE);
                int soundEnable = paramsObj.optBoolean("soundEnable", true) ? 1 : 0;
                String ringUrl = paramsObj.optString("ringUrl", null);
                String smallIcon = paramsObj.optString("smallIcon", null);
                int lights = paramsObj.optBoolean("lights", false) ? 1 : 0;
                int vibrate = paramsObj.optBoolean("vibrate", false) ? 1 : 0;

                if (content != null && fireTime > 0) {
                    INTLLocalNotification notification = new INTLLocalNotification();
                    notification.actionType_ = actionType;
                    if (notificationId > 0) {
                        notification.notificationID_ = notificationId;
                    }
                    if (title != null) {
                        notification.title_ = title;
                    }
                    notification.content_ = content;
                    if (tickerText != null) {
                        notification.tickerText_ = tickerText;
                    }
                    if (actionParameter != null) {
                        notification.actionParameter_ = actionParameter;
                    }
                    notification.fireTime_ = fireTime;
                    notification.soundEnabled_ = soundEnable;
                    if (ringUrl != null) {
                        notification.ringUri_ = ringUrl;
                    }
                    if (smallIcon != null) {
                        notification.smallIcon_ = smallIcon;
                    }
                    notification.lights_ = lights;
                    notification.vibrate_ = vibrate;

                    INTLPush.addLocalNotification(channel, notification);
                }
            }
        });
    }

    /**
     * Sends every buffered push result as "onPushContent" and then empties the buffer. The
     * callback is sent even when the list is empty.
     */
    public void getAllPushContent() {
        GUCommon.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject content = new JSONObject();
                    content.put("list", pushList);
                    GUCommon.cmnCallback("onPushContent", content);
                    // The array is replaced only when it holds entries. The list just sent keeps
                    // its own reference, so entries appended later never change a payload that has
                    // already gone out.
                    if (pushList.length() > 0) {
                        pushList = new JSONArray();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns a flat JSONObject into a string map for the native step reporters. A null object gives
     * an empty map. Values are taken in string form, so 5 becomes "5" and a nested object becomes
     * its JSON text.
     */
    HashMap<String, String> JsonObject2HashMap(JSONObject params) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (params != null) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.optString(key, null);
                if (value != null) {
                    hashMap.put(key, value);
                }
            }
        }

        return hashMap;
    }

    /**
     * Asks for the two permissions listed here with request code 100. Only those not already
     * granted are actually requested.
     */
    private void RequestDynamicPermissions() {
        List<String> permissionList = new ArrayList();
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        RequestPermission(GUCommon.getMainActivity(), permissionList, PermissionRequestCode);
    }

    /**
     * Filters the list down to permissions not yet granted and asks for them in a single system
     * request. A null activity or a null list returns without doing anything.
     */
    private void RequestPermission(Activity activity, List<String> permissionList, int requestCode) {
        if (activity == null || permissionList == null) {
            return;
        }
        List<String> requestedPermissions = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            String permission = permissionList.get(i);
            if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestedPermissions.add(permission);
            }
        }
        // When every permission is already granted, no dialog is shown and no result callback
        // comes back.
        if (requestedPermissions.size() > 0) {
            // 请求权限
            String[] permissions = requestedPermissions.toArray(new String[requestedPermissions.size()]);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Builds the shared failure payload used by most observers: flag is the ret code, followed by
     * the message, the third-party code and message, extra JSON, the full result as rawData, and
     * methodId.
     */
    static void errCallback(String methodName, INTLResult result) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("flag", result.ret_code_);
            jsonRet.put("errMsg", result.ret_msg_);
            jsonRet.put("thirdCode", result.third_code_);
            jsonRet.put("thirdMsg", result.third_msg_);
            jsonRet.put("extraJson", result.extra_json_);
            jsonRet.put("rawData", result.toJSONObject());
            jsonRet.put("methodId", result.method_id_);
            GUCommon.cmnCallback(methodName, jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the short compliance payload used for local validation errors and init results. It
     * uses the key "methodID", with a capital D, matching onComplianceResultNotify rather than
     * errCallback.
     */
    static void complianceCallback(int methodId, int status, String msg) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("methodID", methodId);
            jsonRet.put("flag", status);
            jsonRet.put("msg", msg);
            GUCommon.cmnCallback("onComplianceResultNotify", jsonRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a decimal long and returns 0 instead of failing. For example, "" gives 0, "1700"
     * gives 1700, and "abc" or null gives 0 after the caught exception is printed.
     */
    public static long parseLongFromString(String str) {
        long ret = 0;
        try {
            ret = str.equals("") ? 0 : Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the full compliance status payload under the same event name as complianceCallback.
     * The three time-like strings are converted to longs, so empty or unparsable values become 0.
     * Any exception while building the payload is printed and the callback is skipped.
     */
    public static void onComplianceResultNotify(int methodId, int flag, String errMsg
            , int thirdCode, String thirdMsg, String extraJSON
            , int adultStatus, int parentCertificateStatus
            , String parentCertificateStatusExpiration
            , int euUserAgreeStatus, String countryCode, int adultAge, int gameGrade
            , int certificateType, String adultStatusExpiration, String timeStamp, String region
            , boolean isEEA, boolean needLICertification) {
        try {
            JSONObject jsonRet = new JSONObject();
            jsonRet.put("methodID", methodId);
            jsonRet.put("flag", flag);
            jsonRet.put("errMsg", errMsg);
            jsonRet.put("thirdCode", thirdCode);
            jsonRet.put("thirdMsg", thirdMsg);
            jsonRet.put("extraJSON", extraJSON);
            jsonRet.put("adultStatus", adultStatus);
            jsonRet.put("parentCertificateStatus", parentCertificateStatus);
            jsonRet.put("parentCertificateStatusExpiration", parseLongFromString(parentCertificateStatusExpiration));
            jsonRet.put("euUserAgreeStatus", euUserAgreeStatus);
            jsonRet.put("countryCode", countryCode);
            jsonRet.put("adultAge", adultAge);
            jsonRet.put("gameGrade", gameGrade);
            jsonRet.put("certificateType", certificateType);
            jsonRet.put("adultStatusExpiration", parseLongFromString(adultStatusExpiration));
            jsonRet.put("timeStamp", parseLongFromString(timeStamp));
            jsonRet.put("region", region);
            jsonRet.put("isEEA", isEEA);
            jsonRet.put("needLICertification", needLICertification);
            GUCommon.cmnCallback("onComplianceResultNotify", jsonRet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code passed with the permission request in RequestDynamicPermissions. The matching
     * result then reaches onRequestPermissionsResult with this same code.
     */
    private final int PermissionRequestCode = 100;

    String openId; // 用户id
    /**
     * Login token cached by a successful onAuthResultNotify and used as the fallback in
     * setCompianceUserProfile.
     */
    String token;
    /**
     * Channel id cached by a successful login. It stays 0 until one happens.
     */
    int channelId;
    /**
     * Region code: set to the default in onCreate and replaced by every IP-info result.
     */
    String region;
    /**
     * Value of the "GameId" config key read in onCreate; it may be null.
     */
    String gameId;

    /**
     * Load JNI library
     */
    static {
        // These four libraries are loaded in this order as soon as the class is initialized, so
        // the native methods below can be called from any instance method.
        System.loadLibrary("INTLFoundation");
        System.loadLibrary("INTLCore");
        System.loadLibrary("INTLUpdate");
        System.loadLibrary("INTLWrapper");
    }

    /**
     * The native methods are implemented in the libraries loaded above. Most of the public
     * wrappers only post one of these calls to the UI thread after validating their arguments.
     */
    static native void initUtility();

    static native void initCompliance();

    static native void BindUsePluginCache();

    static native void LoginUsingPluginCache();

    static native void MarkSessionLoad(String sessionName);

    static native void MarkSessionClosed();

    /**
     * Receives the string map built by JsonObject2HashMap. The step reporters for login and
     * payment below take the same map type.
     */
    static native void ReportCustomEventStep(String eventName, int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params);

    static native void ReportLoginStep(int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params);

    static native void ReportPayStep(int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params);

    static native void PostNetworkLatencyInSession(int latency);

    static native void PostFrameTimeInSession(float ms);

    static native void CancelLIAccountDel();

    static native void GetLIUidAndToken4AdultCert();

    static native void QueryUserInfo4Login();

    static native void QueryNeedUpgradeAndProvisionInfo();

    static native void UpgradeSaccToLI();

    static native void ComplianceQueryUserStatus();

    static native void ComplianceSetAdulthood(int status);

    static native void ComplianceSetParentCertificateStatus(int status);

    static native void ComplianceSetEUAgreeStatus(int status);

    static native void ComplianceSendEmail(String email, String userName);

    static native void ComplianceVerifyCreditCard();

    /**
     * The only native method that returns a value: its boolean becomes flag 0 or -1 for method id
     * 901 in setCompianceUserProfile.
     */
    static native boolean ComplianceSetUserProfile(String gameID, String OpenId, String token, int channelID, String region);

    static native void ComplianceCommitBirthday(String birthday);
}
