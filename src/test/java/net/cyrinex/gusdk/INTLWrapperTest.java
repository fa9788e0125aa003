/*
 * Exercises the INTL engine bridge through the launched sandbox app: each test sends text commands
 * through EngineCalls, lets their callbacks arrive, then checks the lines written to the INTL log
 * and the callbacks the game received. The launch in setup already writes reports and requests
 * permissions, so counts of shared log text are taken relative to what the launch wrote. Commands
 * missing a required field are expected to be dropped, with no log line and no callback, which
 * most count assertions check.
 */
package net.cyrinex.gusdk;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.tool.INTLTools;

import host.EngineCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyrinex.sandbox.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class INTLWrapperTest extends AppTestCase {
    /**
     * Checks what the launch did, then that permission results, activity results and new intents
     * are passed on to the SDK, and that a relaunch hands it the new activity.
     */
    @Test
    public void startInitialisesTheSdkAndPassesIntentsAndResults() throws Exception {
        // These three lines were written by the launch in setup, before the test body ran; count=1
        // reflects the first launch of a fresh app.
        assertTrue(logged("reportEvent firsttime_activated channel Firebase params {} extra {}"));
        assertTrue(logged("reportEvent Launch_App channel Facebook params {count=1} extra {}"));
        assertTrue(logged("native ReportLoginStep 0 start game true 0 {}"));
        assertEquals(activity, INTLSDK.getActivity());
        // The launch requested permissions with request code 100, and coarse location is among
        // them.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        // A denied result (-1) must still be forwarded; the log line below echoes the code,
        // permissions and results unchanged.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{-1});
        shadowOf(activity).callOnActivityResult(9001, -1, null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sandbox://invite?id=7")));
        assertTrue(logged("INTLSDK onRequestPermissionsResult 100 [android.permission.ACCESS_COARSE_LOCATION] [-1]"));
        assertTrue(logged("INTLSDK onActivityResult 9001 -1"));
        assertTrue(logged("deep link received sandbox://invite?id=7"));

        // Idling after close lets the work queued on the main looper by the close finish before
        // the next activity is built.
        controller.close();
        shadowOf(Looper.getMainLooper()).idle();
        // A launch intent carrying a VIEW URI takes the deep-link path just as a later new intent
        // does.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sandbox://open?lv=3"))).setup();
        assertEquals(controller.get(), INTLSDK.getActivity());
        assertTrue(logged("deep link received sandbox://open?lv=3"));
        // call settles, so the single onIpInfoResult callback has arrived before the assertion.
        call("INTL requestIPInfo");
        assertEquals(1, sent("onIpInfoResult").size());
    }

    /**
     * Checks that analytics commands missing a field are dropped and that a channel list is split
     * into one report per piece.
     */
    @Test
    public void analyticsReportsNeedTheirFieldsAndSplitChannels() throws Exception {
        // The launch already wrote reportEvent lines, so the later total is compared to this
        // baseline.
        int launchReports = count("reportEvent");
        call("INTL reportEvent {\"eventName\":\"level_up\",\"channels\":\",Firebase,AppsFlyer,\",\"params\":{\"lv\":3}}",
                "INTL reportEvent {\"channels\":\"Firebase\"}",
                "INTL reportLoginStep {\"step\":2,\"stepName\":\"auth\",\"result\":false,\"errCode\":5}",
                "INTL reportLoginStep {\"stepName\":\"auth\"}",
                "INTL reportPayStep {\"step\":1,\"stepName\":\"order\",\"params\":{\"vip\":true}}",
                "INTL reportPayStep {\"step\":1}",
                "INTL reportCustomEventStep {\"eventName\":\"tutorial\",\"step\":0,\"stepName\":\"begin\"}",
                "INTL reportCustomEventStep {\"step\":0,\"stepName\":\"begin\"}",
                "INTL postNetworkLatencyInSession {\"latency\":0}", "INTL postNetworkLatencyInSession {\"latency\":42}",
                "INTL markSessionLoad {\"sessionName\":\"battle\"}", "INTL markSessionLoad {}", "INTL markSessionClosed",
                "INTL queryDeviceLevel");
        // The channel string with a leading and a trailing comma yields three reports: one with an
        // empty channel from the leading comma, one for each name, and none from the trailing
        // comma.
        assertTrue(logged("reportEvent level_up channel  params {lv=3} extra {}"));
        assertTrue(logged("reportEvent level_up channel Firebase params {lv=3}"));
        assertTrue(logged("reportEvent level_up channel AppsFlyer params {lv=3}"));
        assertEquals(3, count("reportEvent level_up"));
        // Only the level_up event added reports; the command without eventName added none.
        assertEquals(launchReports + 3, count("reportEvent"));
        assertEquals(1, count("ReportLoginStep 2 auth false 5 {}"));
        // Two lines in all, the launch's step 0 and this step 2, so the command without step was
        // dropped; the log order is step, name, result, errCode, params.
        assertEquals(2, count("ReportLoginStep"));
        // The command gives no result or errCode, and they are logged as true and 0.
        assertEquals(1, count("ReportPayStep 1 order true 0 {vip=true}"));
        assertEquals(1, count("ReportPayStep"));
        assertEquals(1, count("ReportCustomEventStep"));
        // A latency of 0 is not posted; only 42 is.
        assertEquals(1, count("PostNetworkLatencyInSession"));
        assertTrue(logged("PostNetworkLatencyInSession 42"));
        assertEquals(1, count("MarkSessionLoad"));
        assertTrue(logged("MarkSessionLoad battle"));
        assertTrue(logged("MarkSessionClosed"));
        // queryDeviceLevel answers through the onDeviceLevel callback, and getDeviceLevel returns
        // the same level as a string.
        assertEquals(0, last("onDeviceLevel").getInt("deviceLevel"));
        assertEquals("0", EngineCalls.call("INTL getDeviceLevel"));

        // postFrameTime bypasses the command text and reaches the session log directly.
        GUCommon.postFrameTime(16.5f);
        assertTrue(logged("PostFrameTimeInSession 16.5"));
    }

    /**
     * Checks the FAQ, bind-reward, config and tool commands, both those answered by callback and
     * those that return a value at once.
     */
    @Test
    public void toolsAndTheRestAnswerThroughTheirPaths() throws Exception {
        call("INTL showAllFAQSec", "INTL showFAQSec {\"sectionId\":\"pay\"}", "INTL showFAQSec {}",
                "INTL showSingleFAQSec {\"faqId\":\"f1\"}", "INTL showSingleFAQSec {}",
                "INTL queryBindRewardStatus {\"eventId\":\"e1\"}", "INTL queryBindRewardStatus {}",
                "INTL sendBindReward {\"eventId\":\"e2\",\"extra\":{\"a\":1}}", "INTL sendBindReward {}",
                "INTL getSystemInfo");
        assertTrue(logged("showAllFAQSections"));
        assertTrue(logged("showFAQSection pay"));
        assertTrue(logged("showSingleFAQ f1"));
        // Three FAQ lines from five commands: the two without an id wrote nothing.
        assertEquals(3, count("FAQ"));
        // The four bind-reward commands produce only two callbacks.
        assertEquals(2, sent("onBindRewardResult").size());
        assertTrue(logged("native bind reward 1702 e2"));
        JSONObject info = last("systemInfo");
        assertEquals(320, info.getInt("ScreenWidth"));
        assertTrue(info.has("Memory"));

        // These return synchronously, so the result of EngineCalls.call is checked without
        // settling; a missing key or param gives "" or false rather than an error.
        assertEquals("sandbox-twitter-key", EngineCalls.call("INTL getConfig {\"key\":\"TWITTER_CONSUMER_KEY\"}"));
        assertEquals("", EngineCalls.call("INTL getConfig {}"));
        assertEquals("1", EngineCalls.call("INTL getChannel"));
        assertEquals(true, EngineCalls.call("INTL isAppInstalled {\"param\":\"net.cyrinex.sandbox\"}"));
        assertEquals(false, EngineCalls.call("INTL isAppInstalled {\"param\":\"org.example.none\"}"));
        assertEquals(false, EngineCalls.call("INTL isAppInstalled {}"));

        final List<Boolean> cutouts = new ArrayList<>();
        INTLTools.setCutoutObserver((hasCutout, left, top, right, bottom) -> cutouts.add(hasCutout));
        INTLTools.loadDisplayCutoutData();
        // No cut-out has been set, so the observer receives a single false.
        assertEquals(List.of(false), cutouts);
        // Drains every activity started so far, so the next one read below is the one the deep
        // link starts.
        assertEquals(true, EngineCalls.call("INTLTools.showRatingAlert []"));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        INTLTools.openDeepLink("sandbox://shop");
        // settle lets the queued callback of the rating flow write its log line.
        EngineCalls.settle();
        assertTrue(logged("Review  complete"));
        assertEquals("sandbox://shop", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(INTLTools.isAppInstalled(activity, "net.cyrinex.sandbox"));
        assertFalse(INTLTools.isAppInstalled(activity, "org.example.none"));
        assertEquals("00000000", INTLTools.getConfigChannelID("s1"));
    }

    /**
     * Resolves real host names with the local resolver, so results depend on the machine running
     * the test.
     */
    @Test
    public void hostsResolveByThisMachinesResolver() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so the second lookup is
        // the failing case and its callback comes last.
        call("INTLTools.queryIpByHost [\"localhost\"]", "INTLTools.queryIpByHost [\"nohost.invalid\"]");
        JSONObject local = (JSONObject) sent("onDNSResult").get(0);
        assertEquals("localhost", local.getString("host"));
        assertTrue(local.getString("v4").contains("127.0.0.1"));
        // flag reads the last onDNSResult, the one for the unresolvable host.
        assertEquals(9999, flag("onDNSResult"));
        assertTrue(((String) EngineCalls.call("INTLTools.getIpByHost [\"localhost\"]")).contains("127.0.0.1"));
    }
}
