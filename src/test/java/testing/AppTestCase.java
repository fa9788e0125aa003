package testing;

import android.os.Looper;

import host.AppStart;
import host.EngineCalls;
import host.ShadowGameLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyrinex.gusdk.GUCommon;
import net.cyrinex.sandbox.BuildConfig;
import net.cyrinex.sandbox.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts the app as the start does and closes it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void launchApp() throws Exception {
        ShadowGameLib.clear();
        controller = AppStart.launch(launchExtras());
        activity = controller.get();
    }

    /** The launch intent's extras. */
    protected JSONObject launchExtras() throws Exception {
        return new JSONObject();
    }

    @After
    public void closeApp() {
        controller.close();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Relaunches the app with BuildConfig's settings changed as given (null removes one). */
    protected void relaunchWith(String... keyValues) throws Exception {
        Map<String, String> config = new HashMap<>(GUCommon.getAppSettingsFromBuildConfig(BuildConfig.class));
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) config.remove(keyValues[i]);
            else config.put(keyValues[i], keyValues[i + 1]);
        }
        GUCommon.setConfig(config);
        controller.close();
        ShadowLog.clear();
        controller = AppStart.launch(launchExtras());
        activity = controller.get();
    }

    /** Makes the engine calls, then lets their callbacks arrive; returns the last call's result. */
    protected static Object call(String... lines) throws Exception {
        Object result = null;
        for (String line : lines) result = EngineCalls.call(line);
        EngineCalls.settle();
        return result;
    }

    /** The params of the game's callbacks funcName, in order. */
    protected static List<Object> sent(String funcName) {
        return ShadowGameLib.callbacksOf(funcName);
    }

    /** The param of the game's last callback funcName, or null. */
    protected static JSONObject last(String funcName) {
        List<Object> found = sent(funcName);
        return found.isEmpty() ? null : (JSONObject) found.get(found.size() - 1);
    }

    /** The flag of the game's last callback funcName. */
    protected static int flag(String funcName) throws Exception {
        return last(funcName).getInt("flag");
    }

    /** Checks the methodId of each callback funcName, in order. */
    protected static void methods(String funcName, int... ids) throws Exception {
        List<Object> found = sent(funcName);
        assertEquals(ids.length, found.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((JSONObject) found.get(i)).getInt("methodId"));
        }
    }

    /** How many lines of the INTL log contain text. */
    protected static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTL")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    /** Whether a line of the INTL log contains text. */
    protected static boolean logged(String text) {
        return count(text) > 0;
    }
}
