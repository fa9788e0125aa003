/*
 * Gives the main activity's display and app services: the safe rectangle outside the display
 * cut-out, the launch intent's extras as JSON text, the installed version name, a switch to draw
 * into short-edge cut-outs, and process exit. Each method fetches the activity or intent from
 * GUCommon when it is called and keeps no state of its own. getSafeArea reads the insets from the
 * decor view, so it returns null until that view has root insets. Its rectangle is in decor-view
 * pixels.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PixelAPI module: the display's safe area, the launch extras, the app version, the cut-out
 * mode and the exit.
 */
public class PixelAPIWrapper implements ApiModuleInterface {
    @Override
    public void initSDK() {
        Log.i("PixelAPI", "initSDK");
    }

    /**
     * The area outside the display cut-out, or null when the display has none.
     */
    public Rect getSafeArea() {
        Activity activity = GUCommon.getMainActivity();
        // Cut-out insets exist only from API 28 (P). Earlier versions and a missing activity give
        // null, the same answer as a display without a cut-out.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // Example: a 1080x2340 decor view with a 120-pixel top safe inset and zeros elsewhere
        // gives Rect(0, 120, 1080, 2340).
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                width - cutout.getSafeInsetRight(), height - cutout.getSafeInsetBottom());
    }

    /**
     * The launch intent's extras as JSON text, "{}" without any.
     */
    public String getStartupInfo() {
        JSONObject info = new JSONObject();
        Intent intent = GUCommon.getCreateIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // JSONObject.wrap turns bundle values such as arrays, collections, maps and
                    // primitives into JSON-compatible ones. A key whose put throws is logged and
                    // skipped, so the other extras still appear.
                    info.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info.toString();
    }

    public String getAppVersion() {
        try {
            Activity activity = GUCommon.getMainActivity();
            // Uses the main activity without a null check. Only a failed package lookup yields the
            // empty string.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Lets the window draw into the display cut-out.
     */
    public void useCutOut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity activity = GUCommon.getMainActivity();
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into cut-outs on the short edges. The params must
            // be passed back through setAttributes for the change to apply.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public void exitApplication() {
        Activity activity = GUCommon.getMainActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        // finishAffinity first closes the activities of this task. The process is killed even when
        // there is no activity, so nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
