/*
 * Drives the CGSDK module through engine call lines and checks the callbacks it sends back to the
 * game. Requests go either through the inherited call helper or straight through EngineCalls. The
 * sent and last helpers then read the recorded callbacks. The local last overload settles pending
 * work first and parses the JSON text nested in a callback's param. Requests with empty params are
 * checked to add no callback.
 */
package net.cyrinex.gusdk;

import host.EngineCalls;
import host.ShadowGameLib;

import org.json.JSONObject;
import org.junit.Test;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CGSDKTest extends AppTestCase {
    /** The JSON text that the last callback named funcName carries under key. */
    private static JSONObject last(String funcName, String key) throws Exception {
        // Settling first lets callbacks from a preceding EngineCalls.call arrive before the list
        // is read.
        EngineCalls.settle();
        assertFalse(funcName, sent(funcName).isEmpty());
        // The value under key is itself JSON text, so it is parsed a second time.
        return new JSONObject(last(funcName).getString(key));
    }

    @Test
    public void initSdkRegistersForEventsThatReachTheGame() throws Exception {
        // Callbacks from the launch are drained and then cleared, so get(0) and the single
        // onCloudInfoSuccess below come from this initSDK call alone.
        EngineCalls.settle();
        ShadowGameLib.clear();
        call("CGSDK initSDK");
        JSONObject device = (JSONObject) sent("onDeviceInfoSuccess").get(0);
        assertTrue(device.getString("os").startsWith("Android "));
        assertTrue(device.getInt("width") > 0 && device.getInt("height") > 0);
        JSONObject cloud = (JSONObject) sent("onCloudInfoSuccess").get(0);
        assertEquals("", cloud.getString("device_id"));
        assertEquals(1, sent("onCloudInfoSuccess").size());
    }

    @Test
    public void loginWithAnswersThroughTheListener() throws Exception {
        EngineCalls.call("CGSDK loginWith {\"type\":\"wechat\"}");
        JSONObject ret = last("onLoginRetSuccess", "ret");
        assertEquals("wechat", ret.getString("type"));
        assertEquals(-1, ret.getInt("ret"));

        // Without a type the request adds no second callback.
        call("CGSDK loginWith {}");
        assertEquals(1, sent("onLoginRetSuccess").size());
    }

    @Test
    public void sendGameEventAndWechatCodeAnswerThroughTheListener() throws Exception {
        EngineCalls.call("CGSDK sendGameEvent {\"event\":\"pause\"}");
        assertEquals("pause", last("onClientEventSuccess", "event").getString("event"));
        EngineCalls.call("CGSDK getWechatCode");
        assertEquals("getcode", last("onClientEventSuccess", "event").getString("event"));

        // Only the pause and getcode events were answered, and empty params add nothing.
        call("CGSDK sendGameEvent {}");
        assertEquals(2, sent("onClientEventSuccess").size());
    }

    @Test
    public void startMidasPayAnswersUnpaid() throws Exception {
        // The json field holds escaped JSON text, and the reply echoes it unchanged as params.
        EngineCalls.call("CGSDK startMidasPay {\"json\":\"{\\\"productId\\\":\\\"gem\\\"}\"}");
        JSONObject ret = last("onMidasPayRetSuccess", "ret");
        assertEquals(-1, ret.getInt("ret"));
        assertEquals("{\"productId\":\"gem\"}", ret.getString("params"));
    }
}
