/*
 * Tests of the INTL sign-in and account module, run through engine command strings, with channel
 * results delivered through IT.onPluginRetCallback. Answers are checked by the name the engine
 * receives, by the ids listed to methods, and by their flag, alongside lines the module logs. A
 * sign-in is held between calls: the query and cache-based calls succeed only while one is held,
 * and logout drops it.
 */
package net.cyrinex.gusdk;

import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.tools.IT;

import host.AppStart;
import host.EngineCalls;
import host.ShadowGameLib;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class INTLAuthTest extends AppTestCase {
    @Test
    public void signInWithNoChannelToGiveAnAccountIsCancelled() throws Exception {
        // With nothing signed in, none of these calls gives an account: every answer is a failure
        // and none is a success.
        call("INTL logout {}",
                "INTL login {\"channel\":\"Guest\",\"extra\":{\"a\":1}}", "INTL login {\"permissions\":\"email\"}",
                "INTL bindWithChannel {\"channel\":\"Apple\"}", "INTL bindWithChannel {}",
                "INTL autoLogin", "INTL queryUserInfo", "INTL loginUsingPluginCache", "INTL bindUsePluginCache");
        // Nine calls give six failure answers, so some of them answer nothing under this name.
        methods("onAuthorizedFailed", 102, 103, 101, 109, 128, 127);
        // Flag 2 is the code the next test builds into its Cancelled result.
        assertEquals(2, flag("onAuthorizedFailed"));
        // The guest login is logged with an empty field between the channel and the extra JSON.
        assertTrue(logged("login Guest  {\"a\":1}"));
        assertTrue(sent("onAuthorizedSuccess").isEmpty());

        // resetGuest and the unbinds answer under onBaseResult; these four calls give three
        // answers, the last with flag 0.
        call("INTL resetGuest", "INTL unbindWithChannel {\"channelId\":0}", "INTL unbindWithChannel {}",
                "INTL unbindWithChannel {\"channelId\":\"x\"}");
        methods("onBaseResult", 107, 108, 104);
        assertEquals(0, flag("onBaseResult"));
    }

    @Test
    public void channelSignInIsTheGamesUntilLogout() throws Exception {
        // A plugin result for method 102 on the Google channel, fed in as plugin callback 106,
        // becomes the held sign-in.
        INTLAuthPluginResult google = new INTLAuthPluginResult(102);
        google.channel_ = "Google";
        google.channelid_ = 6;
        google.plugin_data_ = "{\"id_token\":\"tk\"}";
        IT.onPluginRetCallback(106, google, "s1");
        call();
        JSONObject success = last("onAuthorizedSuccess");
        assertEquals(0, success.getInt("flag"));
        assertEquals("Google", success.getString("channel"));
        assertEquals(6, success.getInt("channelId"));
        // channelInfo carries the plugin data text unchanged.
        assertEquals("{\"id_token\":\"tk\"}", success.getString("channelInfo"));
        assertEquals("Google", new JSONObject((String) EngineCalls.call("INTL getAuthResult")).getString("channel"));

        // A failed sign-in, or a channel's error sent as its sign-in, leaves the last sign-in.
        IT.onPluginRetCallback(101, new INTLAuthResult(102, 9999, 3, "no network"), "s2");
        // The Facebook result is built from a cancelled result's JSON, so its flag 2 reaches the
        // engine as a failure even though it arrives as a plugin sign-in.
        INTLAuthResult cancelled = new INTLAuthResult(102, 2, 2, "Cancelled");
        INTLAuthPluginResult facebook = new INTLAuthPluginResult(cancelled.toJSONObject());
        facebook.channel_ = "Facebook";
        IT.onPluginRetCallback(106, facebook, "s3");
        // The four calls that rely on the held sign-in still succeed with Google, because the
        // failures above did not replace it.
        call("INTL autoLogin", "INTL queryUserInfo", "INTL loginUsingPluginCache", "INTL bindUsePluginCache");
        List<Object> failed = sent("onAuthorizedFailed");
        assertEquals(9999, ((JSONObject) failed.get(0)).getInt("flag"));
        assertEquals(2, ((JSONObject) failed.get(1)).getInt("flag"));
        // The first success and both failures carry 102, the first constructor argument of the
        // injected results.
        methods("onAuthorizedSuccess", 102, 101, 109, 128, 127);
        assertEquals("Google", last("onAuthorizedSuccess").getString("channel"));

        // A logout with channelOnly is logged with the channel and true and answers 107. It drops
        // the held sign-in, so the next autoLogin and cache login fail and add no success.
        call("INTL logout {\"channel\":\"Google\",\"channelOnly\":true}", "INTL autoLogin", "INTL loginUsingPluginCache");
        assertTrue(logged("logout Google true"));
        methods("onBaseResult", 107);
        assertEquals(5, sent("onAuthorizedSuccess").size());
        methods("onAuthorizedFailed", 102, 102, 101, 128);
        assertFalse(new JSONObject((String) EngineCalls.call("INTL getAuthResult")).getString("channel").equals("Google"));
    }

    @Test
    public void googleSignInThroughTheScreenGivesAnOpenidAndToken() throws Exception {
        // Installing the Google services package sends the Google login through the activity
        // result path.
        AppStart.install("com.google.android.gms");
        call("INTL login {\"channel\":\"Google\"}");
        // -1 is Android's RESULT_OK, and the returned account holds only an id token.
        call("activity.onActivityResult [9001, -1, {\"googleSignInAccount\":{\"idToken\":\"id-1\"}}]",
                "INTL autoLogin", "INTL queryUserInfo");
        JSONObject auth = new JSONObject((String) EngineCalls.call("INTL getAuthResult"));
        // The openid and token are not given by the test, so only their presence is checked. Every
        // success must repeat them, with the token as openkey.
        assertFalse(auth.getString("openid").isEmpty());
        assertFalse(auth.getString("token").isEmpty());
        methods("onAuthorizedSuccess", 102, 101, 109);
        for (Object success : sent("onAuthorizedSuccess")) {
            assertEquals(auth.getString("openid"), ((JSONObject) success).getString("openid"));
            assertEquals(auth.getString("token"), ((JSONObject) success).getString("openkey"));
        }
    }

    @Test
    public void accountServiceAnswersFromWhatItWasTold() throws Exception {
        // A wrong code gives 9999. The code that was sent is read from the log line the module
        // writes under tag INTL, and querying with it gives 0.
        call("INTL requestVerifyCode {\"account\":\"v@b\",\"codeType\":0}",
                "INTL queryVerifyCodeStatus {\"account\":\"v@b\",\"verifyCode\":\"x\",\"codeType\":0}");
        assertEquals(9999, flag("onAccountResult"));
        String mail = "mail to v@b: your verification code is ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
            if (item.msg.startsWith(mail)) call("INTL queryVerifyCodeStatus {\"account\":\"v@b\",\"verifyCode\":\""
                    + item.msg.substring(mail.length()) + "\",\"codeType\":0}");
        }
        assertEquals(0, flag("onAccountResult"));

        String reg = "INTL queryRegisterStatus {\"account\":\"v@b\"}";
        call(reg);
        assertEquals(0, last("onAccountResult").getInt("isRegister"));
        // After registering, the same status query reports isRegister 1 instead of 0.
        call("INTL customAccountRegister {\"account\":\"v@b\",\"password\":\"p\",\"verifyCode\":\"1\",\"accountProfile\":{}}", reg);
        assertEquals(1, last("onAccountResult").getInt("isRegister"));

        // Modifying only the birthday keeps the earlier userName in the profile.
        call("INTL modifyProfile {\"userName\":\"Bea\"}", "INTL modifyProfile {\"birthday\":\"2000-01-01\"}", "INTL queryAccountProfile");
        assertEquals("Bea", last("onAccountResult").getString("userName"));
    }

    @Test
    public void accountRequestsNeedTheirFieldsAndTellAccountKindsByAt() throws Exception {
        // The account kind is chosen by the presence of @: an address is type 1, and a number is
        // type 2 with its area code.
        call("INTL customAccountSetAccountInfo {\"accountPlatType\":-1,\"channel\":\"X\"}",
                "INTL customAccountSetAccountInfo {\"accountPlatType\":2}",
                "INTL queryRegisterStatus {\"account\":\"a@b.c\"}",
                "INTL queryRegisterStatus {\"account\":\"5550100\",\"phoneAreaCode\":\"1\"}",
                "INTL queryRegisterStatus {}");
        // LevelInfinite with id 131 is the channel logged and answered, not the X given.
        assertTrue(logged("setAccountInfo LevelInfinite 131 en 2"));
        assertTrue(logged("queryRegisterStatus a@b.c type 1  {}"));
        assertTrue(logged("queryRegisterStatus 5550100 type 2 1 {}"));
        // Only two answers come from these five calls, and the last is the phone query's.
        JSONObject status = last("onAccountResult");
        assertEquals("5550100", status.getString("userName"));
        assertEquals("LevelInfinite", status.getString("channel"));
        assertEquals(131, status.getInt("channelId"));
        assertEquals(2, sent("onAccountResult").size());

        // Clearing ShadowGameLib's record makes the indexes below count from this block's first
        // answer.
        ShadowGameLib.clear();
        call("INTL requestVerifyCode {\"account\":\"a@b\",\"codeType\":0}", "INTL requestVerifyCode {\"account\":\"a@b\"}",
                "INTL queryVerifyCodeStatus {\"account\":\"a@b\",\"verifyCode\":\"1\",\"codeType\":2}",
                "INTL queryVerifyCodeStatus {\"account\":\"a@b\",\"codeType\":2}",
                "INTL customAccountRegister {\"account\":\"n@b\",\"password\":\"p\",\"verifyCode\":\"1\","
                        + "\"accountProfile\":{\"userName\":\"\",\"isReceiveEmail\":true,\"extra\":{\"e\":1}}}",
                "INTL customAccountRegister {\"account\":\"n@b\",\"password\":\"p\",\"verifyCode\":\"1\"}",
                "INTL modifyAccount {\"newAccount\":\"n@b\",\"newAccountVerifyCode\":\"1\",\"password\":\"p\"}",
                "INTL modifyAccount {\"oldAccount\":\"5550100\",\"oldAccountVerifyCode\":\"9\",\"newAccount\":\"n@b\",\"newAccountVerifyCode\":\"1\"}",
                "INTL modifyAccount {\"newAccount\":\"n@b\",\"newAccountVerifyCode\":\"1\"}",
                "INTL resetPassword {\"account\":\"a@b\",\"newPassword\":\"q\",\"verifyCode\":\"1\"}",
                "INTL resetPassword {\"account\":\"5550100\",\"newPassword\":\"q\",\"verifyCode\":\"1\",\"oldPassword\":\"o\"}",
                "INTL resetPassword {\"account\":\"a@b\",\"newPassword\":\"q\"}",
                "INTL isReceiveEmail {\"isReceive\":true}", "INTL isReceiveEmail {\"isReceive\":0}",
                "INTL queryIsReceiveEmail {\"account\":\"a@b\"}", "INTL queryIsReceiveEmail {}",
                "INTL queryCanBind {\"channelId\":4,\"accountPlatType\":1,\"account\":\"a@b\"}",
                "INTL queryCanBind {\"account\":\"a@b\"}",
                "INTL modifyProfile {\"userName\":\"Ann\",\"isReceiveEmail\":\"yes\"}",
                "INTL queryAccountProfile", "INTL queryAccountRegInfo", "INTL cancelLIAccountDel",
                "INTL getLIUidAndToken4AdultCert", "INTL queryUserInfo4Login", "INTL queryNeedUpgradeAndProvisionInfo",
                "INTL upgradeSaccToLI");
        // These 26 calls give 18 answers, listed here in order.
        methods("onAccountResult", 114, 115, 116, 117, 117, 118, 118, 119, 120, 121, 112, 110, 111, 122, 123, 124, 125, 126);
        List<Object> results = sent("onAccountResult");
        // Booleans come back as 1 or 0.
        assertEquals(1, ((JSONObject) results.get(2)).getInt("isReceiveEmail"));
        assertEquals(0, ((JSONObject) results.get(8)).getInt("isReceiveEmail"));
        assertEquals(4, ((JSONObject) results.get(9)).getInt("channelId"));
        assertEquals("Ann", ((JSONObject) results.get(10)).getString("userName"));
        // An empty userName is logged as an empty field, and the profile's extra JSON is logged as
        // well.
        assertTrue(logged("register n@b type 1  profile  "));
        assertTrue(logged("{\"e\":1}"));
        assertTrue(logged("modifyAccount type 3  type 3 n@b type 1"));
        assertTrue(logged("modifyAccount type 1 5550100 type 2 n@b type 1"));
        assertTrue(logged("resetPassword type 1 a@b type 1"));
        assertTrue(logged("resetPassword type 2 5550100 type 2"));
        assertTrue(logged("queryCanBind 4 type 1 plat 1 a@b"));
    }
}
