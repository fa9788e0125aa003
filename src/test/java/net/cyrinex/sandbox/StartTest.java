package net.cyrinex.sandbox;

import java.io.File;

import host.AppStart;
import host.ShadowGameLib;

import net.cyrinex.gusdk.GUCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Checks a normal launch, then that a relaunch is counted and, when its extras ask for clearCache,
 * empties the cache directory and recreates it. The launch count is kept as a string preference
 * under "lauchCount".
 */
public class StartTest extends AppTestCase {
    @Test
    public void startCountsLaunchesAndClearsCacheOnRequest() throws Exception {
        assertNotNull(activity.gameView);
        assertEquals("1.0.0", GUCommon.callStringMethod("PixelAPI", "getAppVersion", null));
        assertTrue(ShadowGameLib.calls.contains("onStart()"));
        assertTrue(ShadowGameLib.calls.contains("onResume()"));
        // The fresh app started in setup has launched once.
        assertEquals("1", GUCommon.getPreferencesString("lauchCount"));

        File cached = new File(activity.getCachePath(), "old.bin");
        assertTrue(cached.createNewFile());
        controller.close();
        // The clearCache extra deletes the old file, yet the cache directory exists again
        // afterwards.
        controller = AppStart.launch(new JSONObject().put("clearCache", true));
        assertEquals("2", GUCommon.getPreferencesString("lauchCount"));
        assertFalse(cached.exists());
        assertTrue(new File(controller.get().getCachePath()).isDirectory());
    }
}
