package com.fenvitix.auth;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenvitix.api.config.INTLConfig;

import host.EngineCalls;
import host.ShadowGameLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app with a test's INTL settings; the game's calls, the screens it opens and their results. */
public abstract class PluginTestCase extends AppTestCase {
    private final List<String> configured = new ArrayList<>();

    /** Forgets the screens the start opened (the permission request). */
    @Before
    public void forgetStartScreens() {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // next
        }
    }

    /** An INTL setting for this test only (the app ships no INTLConfig.ini). */
    @SuppressWarnings("unchecked")
    protected void config(String key, String value) throws Exception {
        INTLConfig.getConfig(key, "");
        Field values = INTLConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(null)).put(key, value);
        configured.add(key);
    }

    @After
    @SuppressWarnings("unchecked")
    public void forgetConfig() throws Exception {
        Field values = INTLConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        for (String key : configured) {
            ((Map<String, String>) values.get(null)).remove(key);
        }
    }

    /** An INTL call of the game's script, and what follows on the main thread. */
    protected void intl(String call) throws Exception {
        EngineCalls.call("INTL " + call);
        EngineCalls.settle();
    }

    /** The param of the game's last callback funcName. */
    protected static JSONObject last(String funcName) {
        List<Object> found = ShadowGameLib.callbacksOf(funcName);
        return found.isEmpty() ? null : (JSONObject) found.get(found.size() - 1);
    }

    /** The screen the app opened for a result, with its request code checked. */
    protected Intent screen(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The host delivers the screen's result to the activity. */
    protected void result(Intent screen, int resultCode, Intent data) throws Exception {
        shadowOf(activity).receiveResult(screen, resultCode, data);
        EngineCalls.settle();
    }

    protected void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}
