/*
 * Tests of the INTL friend, notice, web, location, compliance and push requests. Each is sent as
 * an engine command string and judged by the answers the engine receives and the lines the module
 * logs. Requests that lack a needed value are refused or get no answer, and pushed content is held
 * until the game asks for it, then handed over once.
 */
package net.cyrinex.gusdk;

import android.content.Intent;

import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.tools.IT;

import host.EngineCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class INTLServicesTest extends AppTestCase {
    @Test
    public void friendsNoticesWebAndLocationAnswerOnce() throws Exception {
        // Four share and message calls give two answers, 1401 and 1402, and extra comes back as
        // JSON text in extraJson.
        call("INTL share {\"type\":1,\"title\":\"Join\",\"link\":\"https://example.org/j\",\"extra\":{\"k\":1}}",
                "INTL share {\"title\":\"Join\"}", "INTL sendMessage {\"type\":0}",
                "INTL sendMessage {\"type\":2,\"channel\":\"Facebook\"}");
        methods("onBaseResult", 1401, 1402);
        assertEquals("{\"k\":1}", ((JSONObject) sent("onBaseResult").get(0)).getString("extraJson"));
        assertTrue(logged("friend 1401 channel  type 1 title Join link https://example.org/j"));

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        call("INTL queryFriends {}", "INTL loadNotice {}", "INTL callJsOnWeb {\"jsonJsParam\":\"{\\\"f\\\":1}\"}",
                "INTL callJsOnWeb {}", "INTL requestIPInfo", "INTL openUrl {}",
                "INTL openUrl {\"url\":\"https://example.org/n\"}");
        assertEquals(0, last("onQueryFriend").getJSONArray("friendList").length());
        assertEquals(0, last("onNoticeLoaded").getJSONArray("noticeList").length());
        assertTrue(logged("loadNoticeData region 0 lang en"));
        // The JS parameter is passed back as msgJsonData, and callJsOnWeb without it adds no
        // second answer.
        assertEquals("{\"f\":1}", last("onWebViewResult").getString("msgJsonData"));
        assertEquals(1, sent("onWebViewResult").size());
        assertEquals(0, flag("onIpInfoResult"));
        // Activities started earlier were drained just before, so this is openUrl's intent: only
        // the call with a url starts one, viewing that url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/n", opened.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The URL comes back unchanged, and a missing one gives an empty string.
        assertEquals("https://example.org/e", EngineCalls.call("INTL getEncryptUrl {\"url\":\"https://example.org/e\"}"));
        assertEquals("", EngineCalls.call("INTL getEncryptUrl {}"));
    }

    @Test
    public void complianceAnswersEveryRequestAndRefusesBadValues() throws Exception {
        call("INTL initAdultCompliance {\"gameId\":\"1\",\"openId\":\"o\",\"token\":\"t\"}",
                "INTL initAdultCompliance {\"gameId\":\"1\",\"openId\":\"o\"}", "INTL initAdultComplianceNoParams",
                "INTL setComplianceAdulthood {\"status\":1}", "INTL setComplianceAdulthood {\"status\":2}",
                "INTL setComplianceParentCertificateStatus {\"status\":-1}",
                "INTL setComplianceParentCertificateStatus {}",
                "INTL setComplianceEUAgreeStatus {\"status\":0}", "INTL setComplianceEUAgreeStatus {\"status\":-2}",
                "INTL queryComplianceUserStatus",
                "INTL sendComplianceEmail {\"email\":\"a@b\",\"userName\":\"Ann\"}", "INTL sendComplianceEmail {}",
                "INTL commitComplianceBirthday {\"birthday\":\"2000-01-01\"}", "INTL commitComplianceBirthday {}",
                "INTL verifyComplianceCreditCard",
                "INTL queryIsEEA {\"region\":\"276\"}", "INTL queryIsEEA {}", "INTL queryStrategy {\"region\":\"250\"}",
                "INTL setUserInfo {\"region\":\"250\",\"birthday\":\"2001-02-03\"}", "INTL setUserInfo {\"region\":\"250\"}",
                "INTL queryUserInfoCompliance",
                "INTL setCompianceUserProfile {\"openId\":\"o\",\"token\":\"t\",\"channelId\":6,\"region\":\"840\"}");
        // Twenty-two calls give nineteen answers in call order. -10001 appears where a value is
        // out of range or missing, and 908 answers with flag 2.
        int[] ids = {911, 910, 903, 903, 907, 907, 904, 904, 902, 905, 905, 906, 906, 908, 912, 913, 914, 915, 901};
        int[] flags = {0, 0, 0, -10001, 0, -10001, 0, -10001, 0, 0, -10001, 0, -10001, 2, 0, 0, 0, 0, 0};
        JSONArray answers = new JSONArray(sent("onComplianceResultNotify"));
        assertEquals(ids.length, answers.length());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], answers.getJSONObject(i).getInt("methodID"));
            assertEquals(flags[i], answers.getJSONObject(i).getInt("flag"));
        }
        // The status query reports the accepted values: adulthood 1 (2 was refused), parent status
        // -1 and EU agreement 0 (-2 was refused).
        JSONObject status = answers.getJSONObject(8);
        assertEquals(1, status.getInt("adultStatus"));
        assertEquals(-1, status.getInt("parentCertificateStatus"));
        assertEquals(0, status.getInt("euUserAgreeStatus"));
        assertEquals("276", answers.getJSONObject(14).getString("region"));
        // Only the birthday goes into extraJSON; the region is not part of it.
        assertEquals("{\"birthday\":\"2001-02-03\"}", answers.getJSONObject(17).getString("extraJSON"));
        // 1001 is the configured GameId, since this request names none.
        assertTrue(logged("native ComplianceSetUserProfile 1001 o 6 840"));
        assertTrue(logged("native ComplianceSendEmail a@b Ann"));
    }

    @Test
    public void eeaIsJudgedByTheRegion() throws Exception {
        // Region 276 is judged in the EEA and 840 is not.
        call("INTL queryIsEEA {\"region\":\"276\"}");
        assertTrue(last("onComplianceResultNotify").getBoolean("isEEA"));
        call("INTL queryIsEEA {\"region\":\"840\"}");
        assertFalse(last("onComplianceResultNotify").getBoolean("isEEA"));
    }

    @Test
    public void pushRequestsAnswerAndPushesWaitForTheGame() throws Exception {
        call("INTL regPush {\"account\":\"ann\"}", "INTL unRegPush {\"channel\":\"XG\"}", "INTL setPushTag {\"tag\":\"eu\"}",
                "INTL setPushTag {}", "INTL delPushTag {\"tag\":\"eu\"}", "INTL delPushTag {}",
                "INTL addLocalNotification {\"content\":\"Come back\",\"fireTime\":60,\"notificationId\":0,\"title\":\"Hi\"}",
                "INTL addLocalNotification {\"content\":\"Come back\"}", "INTL addLocalNotification {\"fireTime\":60}",
                "INTL clearLocalNotification {}");
        // Firebase's token comes after the requests that answer at once.
        methods("onBaseResult", 302, 303, 304, 305, 306, 301);
        // When no channel is given, registration uses Firebase; the unregister logs the XG it was
        // given.
        assertTrue(logged("push registerPush Firebase ann"));
        assertTrue(logged("push unregisterPush XG"));
        assertTrue(logged("push addLocalNotification Firebase {id 0, title Hi, content Come back, fireTime 60}"));

        // The first request comes before any push. Then three results are fed in as plugin
        // callback 402, and the one with ret 1 is not delivered.
        call("INTL getAllPushContent");
        for (int ret : new int[]{0, 1, 0}) {
            INTLPushResult push = new INTLPushResult(ret);
            push.type_ = 1;
            push.notification_ = "{\"title\":\"n" + ret + "\"}";
            IT.onPluginRetCallback(402, push, "");
        }
        call("INTL getAllPushContent", "INTL getAllPushContent");
        assertEquals(3, sent("onPushContent").size());
        // The second answer holds the two ret 0 pushes, and the third is empty because content is
        // handed over only once.
        JSONArray delivered = ((JSONObject) sent("onPushContent").get(1)).getJSONArray("list");
        assertEquals(2, delivered.length());
        assertEquals("{\"title\":\"n0\"}", delivered.getJSONObject(1).getString("notification"));
        assertEquals(1, delivered.getJSONObject(0).getInt("type"));
        assertEquals(0, last("onPushContent").getJSONArray("list").length());
    }
}
