/*
 * Robolectric tests for GUCommon's static API. They drive it both through EngineCalls command
 * strings, in the form the engine sends, and through direct Java calls, then read what reached the
 * engine through the AppTestCase helpers such as call and sent. The cases cover dispatch to
 * modules by name, callbacks and failure reports, preferences kept across a relaunch, a
 * short-lived byte store, the configuration map, JSON over HTTP, the permission flow and a few
 * small utilities. GUCommon.configurations and postFrameTimeDelegate are static and shared by
 * every test, so the tests that replace them put the old value back in a finally block.
 */
package net.cyrinex.gusdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AppStart;
import host.EngineCalls;
import host.ShadowGameLib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GUCommonTest extends AppTestCase {
    @Test
    public void moduleCallsInEveryFormAndDefaults() throws Exception {
        JSONObject key = new JSONObject().put("key", "TWITTER_CONSUMER_KEY");
        // The engine form is one string of module name, method name and JSON argument. An unknown
        // method (next line) or an unknown module (the line after) gives null instead of a value.
        assertEquals("sandbox-twitter-key", EngineCalls.call("INTL getConfig " + key));
        assertNull(EngineCalls.call("INTL missing"));
        assertNull(EngineCalls.call("Nope getConfig " + key));
        assertEquals("sandbox-twitter-key", GUCommon.callStringMethod("INTL", "getConfig", key));
        // A null argument gives null rather than the config value, so the key has to come in the
        // JSON.
        assertNull(GUCommon.callStringMethod("INTL", "getConfig", null));
        JSONObject app = new JSONObject().put("param", activity.getPackageName());
        // The app's own package name counts as installed, while the same request to an unknown
        // module is false.
        assertTrue(GUCommon.callBoolMethod("INTL", "isAppInstalled", app));
        assertFalse(GUCommon.callBoolMethod("Nope", "isAppInstalled", app));
        // Without a module name the call looks for any module that answers true, and with a null
        // argument none does.
        assertTrue(GUCommon.callBoolMethodUntilTrue("isAppInstalled", app));
        assertFalse(GUCommon.callBoolMethodUntilTrue("isAppInstalled", null));
        // The microphone is granted first so that testMic can answer without opening a prompt.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        JSONObject param = new JSONObject();
        GUCommon.callVoidMethod("GME", "testMic", param);
        GUCommon.callVoidMethod("GME", "missing", param);
        GUCommon.callAnyVoidMethod("testMic", param);
        GUCommon.callAllVoidMethod("testMic", null);
        GUCommon.callAllVoidMethod("testMic", param);
        // Answers are counted only after settling, since the test expects some of them to arrive
        // after the calls return.
        EngineCalls.settle();
        // The five calls above must leave exactly three onTestMic answers in all.
        assertEquals(3, sent("onTestMic").size());
    }

    @Test
    public void aPromptCancelledByAndroidIsNotAllowed() throws Exception {
        // A second prompt while the first is open: Android cancels it at once.
        call("GME testMic {}", "GME testMic {}");
        // The two calls leave a single answer, a refusal with flag -1, for the prompt that Android
        // cancelled.
        assertEquals("[{\"flag\":-1,\"msg\":\"无开麦权限\"}]", sent("onTestMic").toString());
    }

    @Test
    public void callbacksAndFailureReportsReachTheEngine() throws Exception {
        // cmnCallback sends the object unchanged under the given name, while the failure calls
        // below wrap their one string argument as errMsg.
        GUCommon.cmnCallback("loginDone", new JSONObject().put("openid", "u1"));
        call("GUCommon.onAuthorizedFailed [\"token expired\"]", "GUCommon.onPayFailed [\"unpaid\"]");
        assertEquals("{\"openid\":\"u1\"}", sent("loginDone").get(0).toString());
        assertEquals("{\"errMsg\":\"token expired\"}", sent("onAuthorizedFailed").get(0).toString());
        assertEquals("{\"errMsg\":\"unpaid\"}", sent("onPayFailed").get(0).toString());
        // The same answer also reaches the script side as one sdk.callScript call, whose JSON
        // holds funcName and param.
        assertTrue(ShadowGameLib.calls.contains("callScript(\"sdk.callScript\", \"{\"funcName\":\"onPayFailed\",\"param\":{\"errMsg\":\"unpaid\"}}\")"));
    }

    @Test
    public void preferencesAndLoginInfoOutliveTheStart() throws Exception {
        // The login info is kept as a JSON text string under loginInfo in pref.json, inside the
        // app's GUSDK directory. That is why it is read back with getString and then parsed again.
        call("GUCommon.saveLoginInfo [{\"openid\":\"u1\"}]");
        File pref = new File(activity.getDir("GUSDK", 0), "pref.json");
        assertEquals("{\"openid\":\"u1\"}", new JSONObject(Files.readString(pref.toPath())).getString("loginInfo"));
        // Closing and relaunching the app shows that the saved values come back from the file.
        // lauchCount reads 2 after this second start, so each start adds one.
        controller.close();
        controller = AppStart.launch(new JSONObject());
        assertEquals("u1", GUCommon.loadLoginInfo().getString("openid"));
        assertEquals("2", GUCommon.getPreferencesString("lauchCount"));
        // Saving null removes the key from the file rather than storing a null value.
        GUCommon.saveLoginInfo(null);
        EngineCalls.settle();
        assertNull(GUCommon.loadLoginInfo());
        assertFalse(Files.readString(pref.toPath()).contains("loginInfo"));
    }

    @Test
    public void temporaryDataIsTakenOnceAndDroppedAfterTenSeconds() throws Exception {
        // Handles are consecutive ints. The engine form stores the string's UTF-8 bytes, and the
        // next direct push gets first + 1.
        int first = (Integer) EngineCalls.call("GUCommon.pushTemporaryData [\"abc\"]");
        assertEquals("abc", new String(GUCommon.popTemporaryData(first), StandardCharsets.UTF_8));
        // Popping removes the entry, so a second pop of the same handle is null.
        assertNull(GUCommon.popTemporaryData(first));
        int second = GUCommon.pushTemporaryData(new byte[] {1});
        assertEquals(first + 1, second);
        // An entry is still present after 9 seconds of main-looper time but gone after 10, so each
        // one expires between those two points after its push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertArrayEquals(new byte[] {1}, GUCommon.popTemporaryData(second));
        int third = GUCommon.pushTemporaryData(new byte[] {2});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(GUCommon.popTemporaryData(third));
    }

    @Test
    public void configFromBuildConfigAndReplaced() throws Exception {
        // configurations is static, so it is saved here and restored in finally to keep the other
        // tests on the sandbox values.
        Map<String, String> saved = GUCommon.configurations;
        try {
            assertEquals("1001", EngineCalls.call("GUCommon.getConfig [\"GameId\"]"));
            assertNull(GUCommon.getConfig("signHash"));
            assertEquals("1001", new JSONObject(GUCommon.getCfgJson()).getString("GameId"));
            // setConfig replaces the whole map: afterwards only GameId remains and sdkUrl is gone.
            GUCommon.setConfig(new HashMap<>(Map.of("GameId", "7")));
            assertEquals("{\"GameId\":\"7\"}", GUCommon.getCfgJson());
            assertNull(GUCommon.getConfig("sdkUrl"));
            // A null map reads back as an empty JSON object.
            GUCommon.setConfig(null);
            assertEquals("{}", GUCommon.getCfgJson());
            Map<String, String> built = GUCommon.getAppSettingsFromBuildConfig(net.cyrinex.sandbox.BuildConfig.class);
            assertEquals("sandbox-gme-key", built.get("sdkAppKey"));
            // signHash is left out of the map read from BuildConfig, which matches getConfig's
            // null earlier.
            assertFalse(built.containsKey("signHash"));
            // The configuration was emptied above, so GameId coming back shows that reading
            // BuildConfig also installs the map it returns.
            assertEquals("1001", GUCommon.getConfig("GameId"));
        } finally {
            GUCommon.setConfig(saved);
        }
    }

    @Test
    public void getAndPostJsonAgainstALocalServer() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address. The handler answers
        // with an object, an array, an empty body, an echo of the request body, or a 404 for
        // /missing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/obj") ? "{\"a\":1}" : path.equals("/arr") ? "[1,2]" : path.equals("/empty") ? ""
                    : path.equals("/api/echo") ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "{}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Map<String, String> saved = GUCommon.configurations;
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // getJSON wraps any parsed body, object or array, as data next to code 200, while a
            // 404 reaches onError with the reason phrase.
            assertEquals("{\"code\":200,\"data\":{\"a\":1}}", get(base + "obj"));
            assertEquals("{\"code\":200,\"data\":[1,2]}", get(base + "arr"));
            assertEquals("error Not Found", get(base + "missing"));
            // A body that is no JSON is an error too.
            assertTrue(get(base + "empty").startsWith("error "));
            // With sdkUrl set, a bare name such as echo is joined to it to reach /api/echo, while
            // a full URL is used as given.
            GUCommon.setConfig(new HashMap<>(Map.of("sdkUrl", base + "api/")));
            final List<String> results = new ArrayList<>();
            CountDownLatch done = new CountDownLatch(2);
            GUCommon.iCallBack callBack = callBack(results, done);
            // postJSON hands the parsed body to the callback without the code and data wrapper
            // that getJSON adds.
            GUCommon.postJSON("echo", new JSONObject().put("b", 2), callBack);
            GUCommon.postJSON(base + "missing", new JSONObject(), callBack);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // The two posts may answer in either order, so the results are sorted before
            // comparing.
            results.sort(null);
            assertEquals(List.of("error Not Found", "{\"b\":2}"), results);
        } finally {
            GUCommon.setConfig(saved);
            server.stop(0);
        }
    }

    /**
     * Runs one getJSON, waits at most ten seconds with the URL as the failure message, then
     * returns the single recorded result.
     */
    static String get(String url) throws Exception {
        List<String> results = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        GUCommon.getJSON(url, callBack(results, done));
        assertTrue(url, done.await(10, TimeUnit.SECONDS));
        return results.get(0);
    }

    /**
     * Records each outcome as text in results: successes as their JSON, failures prefixed with
     * error. The latch counts down only after the add, so the waiting thread then sees the entry,
     * and the list is locked because the callbacks may run on threads other than the test's.
     */
    static GUCommon.iCallBack callBack(List<String> results, CountDownLatch done) {
        return new GUCommon.iCallBack() {
            @Override
            public void onCallBack(JSONObject retData) {
                synchronized (results) {
                    results.add(retData.toString());
                }
                done.countDown();
            }

            @Override
            public void onError(String errMsg) {
                synchronized (results) {
                    results.add("error " + errMsg);
                }
                done.countDown();
            }
        };
    }

    @Test
    public void checkPermissionGrantedDeniedAndWithRationale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] mic = {"android.permission.RECORD_AUDIO"};
        List<String> results = new ArrayList<>();
        // Each answer records whether the permission is allowed and whether that came from a
        // system request.
        GUCommon.requestPermissionCallback cb = (allowed, fromRequest) -> results.add(allowed + " " + fromRequest);
        shadowOf(app).grantPermissions(mic);
        // Already granted: the answer is true false at once, with no request made.
        GUCommon.checkPermission("why", mic, cb);
        shadowOf(app).denyPermissions(mic);
        // Denied with no rationale: a system request is made, and answering it denied gives false
        // true. A string resource works in place of text.
        GUCommon.checkPermission(R.string.permission_request, mic, cb);
        EngineCalls.settle();
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertArrayEquals(mic, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        AppStart.answer(activity, request, mic, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("true false", "false true"), results);

        // With a rationale to show, a dialog with the given message comes before any request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic[0], true);
        results.clear();
        GUCommon.checkPermission("why", mic, cb);
        EngineCalls.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("why", shadowOf(dialog).getMessage().toString());
        // Declining the dialog answers false false and makes no request. Accepting the next one
        // leads to a request, and granting it gives true true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GUCommon.checkPermission(R.string.permission_request, mic, cb);
        EngineCalls.settle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineCalls.settle();
        request = shadowOf(activity).getLastRequestedPermission().requestCode;
        AppStart.answer(activity, request, mic, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("false false", "true true"), results);
    }

    @Test
    public void urlencodeFrameTimeEmulatorAndCreateIntent() throws Exception {
        // Form encoding turns a space into + and percent-escapes reserved characters and the UTF-8
        // bytes of non-ASCII text.
        assertEquals("a+b%26c%3D%E4%B8%AD", EngineCalls.call("GUCommon.urlencode [\"a b&c=中\"]"));
        List<Float> frames = new ArrayList<>();
        // Without a delegate this frame time is not recorded; only the 16.5 posted after setting
        // the delegate appears.
        GUCommon.postFrameTime(1f);
        GUCommon.postFrameTimeDelegate = frames::add;
        try {
            EngineCalls.call("GUCommon.postFrameTime [16.5]");
        } finally {
            // The delegate is static, so it is cleared even if the call throws.
            GUCommon.postFrameTimeDelegate = null;
        }
        assertEquals(List.of(16.5f), frames);
        assertEquals("<NONE>", EngineCalls.call("GUCommon.emulatorType []"));
        // Each call is expected to give a new intent: an extra put on one is absent from the next,
        // yet the component matches the activity's own intent.
        GUCommon.getCreateIntent().putExtra("x", 1);
        assertFalse(GUCommon.getCreateIntent().hasExtra("x"));
        assertEquals(activity.getIntent().getComponent(), GUCommon.getCreateIntent().getComponent());
    }
}
