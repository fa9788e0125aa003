/*
 * Checks the engine's PixelAPI commands for safe area, startup data, version, cut-out mode and
 * exit against the launched app, whose launch extras are set here. setCutout is public and static
 * so MainActivityTest can give the window a cut-out too.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.WindowManager;

import host.EngineCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PixelAPITest extends AppTestCase {
    @Override
    protected JSONObject launchExtras() throws Exception {
        return new JSONObject().put("from", "push").put("level", 3);
    }

    /** Gives the activity's window a display cut-out, as the system would report it. */
    public static void setCutout(Activity activity, int top, int bottom) {
        // Copies the current insets state, sizes its display frame to the decor view, adds top and
        // bottom cut-out insets, then delivers it and idles so listeners run before returning.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(insets.getState());
        state.setDisplayFrame(new Rect(0, 0, activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight()));
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, top, 0, bottom), null, null, null, null));
        insets.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void safeAreaIsTheDisplayOutsideTheCutout() throws Exception {
        // Without a cut-out there is no safe area.
        assertNull(EngineCalls.call("PixelAPI getSafeArea"));
        setCutout(activity, 40, 20);
        // On the 320 x 470 decor view, a 40 top and 20 bottom cut-out leaves y from 40 to 470 - 20
        // = 450.
        assertEquals(new Rect(0, 40, 320, 450), EngineCalls.call("PixelAPI getSafeArea"));
    }

    @Test
    public void startupInfoVersionCutOutAndExit() throws Exception {
        JSONObject info = new JSONObject((String) EngineCalls.call("PixelAPI getStartupInfo"));
        assertEquals("push", info.getString("from"));
        assertEquals(3, info.getInt("level"));
        assertEquals("1.0.0", EngineCalls.call("PixelAPI getAppVersion"));

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Resetting to the default first makes the assertion below show that useCutOut set short
        // edges.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attrs);
        EngineCalls.call("PixelAPI useCutOut");
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        EngineCalls.call("PixelAPI exitApplication");
        assertTrue(activity.isFinishing());
        // The kill is recorded by Robolectric's process shadow, not performed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
