/*
 * Robolectric tests of the Firebase push channel behind the INTL push calls. Results come back
 * through onBaseResult, checked by method id, flag and third code. The push token is also expected
 * in the INTLPushToken shared preferences. Incoming messages and new tokens are simulated by
 * building the messaging service with the intent the system would send, running one start command
 * and then destroying it.
 */
package com.fenvitix.push;

import android.content.Context;
import android.content.Intent;

import com.fenvitix.auth.PluginTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirebasePushTest extends PluginTestCase {
    String storedToken() {
        return activity.getSharedPreferences("INTLPushToken", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * optInt reads a missing field as 0, so an absent thirdCode passes where 0 is expected.
     */
    void assertResult(int methodId, int flag, int thirdCode) {
        JSONObject result = last("onBaseResult");
        assertEquals(methodId, result.optInt("methodId"));
        assertEquals(flag, result.optInt("flag"));
        assertEquals(thirdCode, result.optInt("thirdCode"));
    }

    /** The system starts the messaging service with an intent. */
    void deliver(Intent intent) {
        // One create, one startCommand and one destroy stand for a single system delivery, each on
        // a fresh service instance.
        Robolectric.buildService(INTLFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    @Test
    public void regPushGivesTheGameThePushToken() throws Exception {
        intl("regPush {\"channel\":\"Firebase\"}");
        assertResult(301, 0, 0);
        String token = new JSONObject(last("onBaseResult").getString("extraJson")).getString("pushToken");
        // Any non-empty token passes, but it must equal the stored one.
        assertTrue(token.length() > 0);
        assertEquals(token, storedToken());
    }

    @Test
    public void tagsNeedPlayServicesAndAValidTopicName() throws Exception {
        intl("setPushTag {\"channel\":\"Firebase\",\"tag\":\"news\"}");
        // Without Play services, setting a tag fails with third code 1.
        assertResult(303, 9999, 1);

        installPlayServices();
        intl("setPushTag {\"channel\":\"Firebase\",\"tag\":\"news\"}");
        assertResult(303, 0, 0);
        intl("delPushTag {\"channel\":\"Firebase\",\"tag\":\"news\"}");
        assertResult(304, 0, 0);
        // A tag containing a space and '!' fails the topic-name check, and that check's message is
        // passed on as thirdMsg.
        intl("setPushTag {\"channel\":\"Firebase\",\"tag\":\"bad tag!\"}");
        assertResult(303, 9999, 0);
        assertTrue(last("onBaseResult").getString("thirdMsg").startsWith("Invalid topic name"));
    }

    @Test
    public void unregisterAndLocalNotificationsAreNotSupported() throws Exception {
        intl("unRegPush {\"channel\":\"Firebase\"}");
        assertResult(302, 7, -1);
        intl("addLocalNotification {\"channel\":\"Firebase\",\"content\":\"c\",\"fireTime\":60}");
        assertResult(305, 7, -1);
        intl("clearLocalNotification {\"channel\":\"Firebase\"}");
        assertResult(306, 7, -1);
    }

    @Test
    public void messagesReachTheGameOnceAndNewTokensAreKept() throws Exception {
        long sentTime = System.currentTimeMillis();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.sent_time", sentTime)
            .putExtra("gcm.notification.title", "Say \"hi\"").putExtra("gcm.notification.body", "Sale").putExtra("k", "v");
        deliver(message);
        // The same message delivered twice must reach the game once, which the two-entry list
        // below confirms.
        deliver(message);
        // Data keys outside the notification and sent-time fields are gathered into extra_json,
        // which appears escaped inside the logged JSON.
        assertTrue(logged("\"extra_json\":\"{\\\"k\\\":\\\"v\\\"}\""));
        // Data only: no notification to show, the data still reaches the plug-in layer.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.sent_time", sentTime + 1).putExtra("k", "w"));
        intl("getAllPushContent");
        JSONArray list = last("onPushContent").getJSONArray("list");
        assertEquals(2, list.length());
        // The notification message comes first, with type 1 and its title in the notification
        // JSON. The data-only message has an empty notification string.
        assertEquals(1, list.getJSONObject(0).getInt("type"));
        assertEquals("Say \"hi\"", new JSONObject(list.getJSONObject(0).getString("notification")).getString("title"));
        assertEquals("", list.getJSONObject(1).getString("notification"));

        // A NEW_TOKEN delivery replaces the stored token, and regPush then reports the new one.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        assertEquals("token-2", storedToken());
        intl("regPush {\"channel\":\"Firebase\"}");
        assertEquals("token-2", new JSONObject(last("onBaseResult").getString("extraJson")).getString("pushToken"));
    }
}
