/*
 * No engine runs behind GameLib's natives here: each call is only recorded in calls, with String
 * arguments quoted, and printed. An "sdk.callScript" call also keeps its param, parsed as JSON, in
 * callbacks, and a param that is not JSON throws IllegalArgumentException. The lock on calls
 * guards both lists.
 */
package host;

import java.util.ArrayList;
import java.util.List;

import net.cyrinex.sandbox.GameLib;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine (libSandbox) behind GameLib's natives: every call that reaches it
 * is recorded and printed.
 */
@Implements(GameLib.class)
public class ShadowGameLib {
    public static final List<String> calls = new ArrayList<>();
    /** The params of the "sdk.callScript" calls: the SDK callbacks, {"funcName":..,"param":..}. */
    public static final List<JSONObject> callbacks = new ArrayList<>();

    public static void clear() {
        synchronized (calls) {
            calls.clear();
            callbacks.clear();
        }
    }

    static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof String ? "\"" + args[i] + "\"" : String.valueOf(args[i]));
        }
        String call = sb.append(')').toString();
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[engine] " + call);
    }

    /** The "param" of each SDK callback named funcName, in order; JSONObject.NULL where absent. */
    public static List<Object> callbacksOf(String funcName) {
        List<Object> found = new ArrayList<>();
        synchronized (calls) {
            for (JSONObject callback : callbacks) {
                if (funcName.equals(callback.optString("funcName"))) found.add(callback.opt("param") == null ? JSONObject.NULL : callback.opt("param"));
            }
        }
        return found;
    }

    @Implementation
    protected static void callScript(String func, String param) {
        if ("sdk.callScript".equals(func)) {
            try {
                synchronized (calls) {
                    callbacks.add(new JSONObject(param));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(param, e);
            }
        }
        record("callScript", func, param);
    }

    @Implementation
    protected static void onTextProc(String text, int type) { record("onTextProc", text, type); }

    @Implementation
    protected static void processKeyPress(int keyCode, boolean pressed) { record("processKeyPress", keyCode, pressed); }

    @Implementation
    protected static void processMotion(float x, float y, float z, float rx, float ry, float hat) {
        record("processMotion", x, y, z, rx, ry, hat);
    }

    @Implementation
    protected static void resize(int width, int height, int safeLeft, int safeTop, int safeRight, int safeBottom) {
        record("resize", width, height, safeLeft, safeTop, safeRight, safeBottom);
    }

    @Implementation
    protected static void onStart() { record("onStart"); }

    @Implementation
    protected static void onResume() { record("onResume"); }

    @Implementation
    protected static void onPause() { record("onPause"); }

    @Implementation
    protected static void onStop() { record("onStop"); }

    @Implementation
    protected static void setDpkPath(String dataPath, String cachePath) { record("setDpkPath", dataPath, cachePath); }
}
