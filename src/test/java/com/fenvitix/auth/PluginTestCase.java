package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.api.config.INTLConfig;

import host.AppStart;
import host.EngineCalls;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app with a test's INTL settings; the game's calls, the screens it opens and their results. */
public abstract class PluginTestCase extends AppTestCase {
    private final Map<String, String> configured = new HashMap<>();

    /** Forgets the screens the start opened (the permission request). */
    @Before
    public void forgetStartScreens() {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // next
        }
    }

    /** An INTL setting for this test only, in place of the app's INTLConfig.ini. */
    @SuppressWarnings("unchecked")
    protected void config(String key, String value) throws Exception {
        INTLConfig.getConfig(key, "");
        Field values = INTLConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        String shipped = ((Map<String, String>) values.get(null)).put(key, value);
        configured.putIfAbsent(key, shipped);
    }

    @After
    @SuppressWarnings("unchecked")
    public void forgetConfig() throws Exception {
        Field values = INTLConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        for (Map.Entry<String, String> setting : configured.entrySet()) {
            if (setting.getValue() == null) {
                ((Map<String, String>) values.get(null)).remove(setting.getKey());
            } else {
                ((Map<String, String>) values.get(null)).put(setting.getKey(), setting.getValue());
            }
        }
        configured.clear();
    }

    /** An INTL call of the game's script, and what follows on the main thread. */
    protected void intl(String call) throws Exception {
        call("INTL " + call);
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
        AppStart.install("com.google.android.gms");
    }
}
