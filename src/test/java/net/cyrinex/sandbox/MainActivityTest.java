/*
 * Drives MainActivity with engine commands and Android input, lifecycle and display events, then
 * checks the engine calls recorded by ShadowGameLib, which is cleared before each step under test,
 * along with the views, keyboard and files the activity changes. Several tests close the activity
 * and relaunch it to check what survives into the next start.
 */
package net.cyrinex.sandbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import host.AppStart;
import host.EngineCalls;
import host.ShadowGLSurfaceView;
import host.ShadowGameLib;

import net.cyrinex.gusdk.GUCommon;
import net.cyrinex.gusdk.PixelAPITest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {
    /**
     * Reads soft-keyboard visibility from the input method manager's shadow.
     */
    boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void callInputOverlayFiltersEmojiAndIsReplaced() throws Exception {
        // The arguments are the text, the cursor, the box's width and height, its x and y, and a
        // limit; 10.2 and 20.5 become margins 11 and 21, so fractions are rounded up.
        call("MainActivity.CallInput [\"ab\", 1, 300, 50, 10.2, 20.5, 8]");
        EditText first = MainActivity._text_input;
        assertEquals(1, first.getSelectionStart());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
        assertEquals(List.of(300, 50, 11, 21), List.of(params.width, params.height, params.leftMargin, params.topMargin));
        assertTrue(keyboardShown());
        // Cleared so that only the calls caused by the edit below are checked.
        ShadowGameLib.clear();
        first.getText().insert(1, "x\uD83D\uDE00");
        // Each edit reports the whole text: first with the emoji as typed, then again once the
        // emoji has been filtered out.
        assertEquals(List.of("onTextProc(\"ax\uD83D\uDE00b\", 0)", "onTextProc(\"axb\", 0)"), ShadowGameLib.calls);

        // A second overlay replaces the first, which must be detached from the layout.
        call("MainActivity.CallInput [\"xyz\", 9, 300, 50, 10, 20, 5]");
        EditText second = MainActivity._text_input;
        assertNull(first.getParent());
        // The last argument, 5, caps the text: "xyz" plus "qrs" is cut to the five characters
        // "xyzqr".
        second.append("qrs");
        assertEquals("xyzqr", second.getText().toString());
        // Removing the overlay also hides the keyboard.
        EngineCalls.call("MainActivity.removeEditText []");
        assertNull(second.getParent());
        assertFalse(keyboardShown());
    }

    @Test
    public void inputMethodTypesAndDeletesOnTheGameView() throws Exception {
        // With no overlay, InputMethod focuses the game view and shows the keyboard over it.
        call("activity.InputMethod [\"abc\", 3]");
        assertTrue(activity.gameView.isFocused());
        assertTrue(keyboardShown());
        ShadowGameLib.clear();
        // Each edit through the game view's input connection reports the full text: delete drops
        // the "c", commit appends "!", and deleting one character before the cursor removes it
        // again.
        InputConnection input = activity.gameView.onCreateInputConnection(new EditorInfo());
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.commitText("!", 1);
        input.deleteSurroundingText(1, 0);
        assertEquals(List.of("onTextProc(\"ab\", 0)", "onTextProc(\"ab!\", 0)", "onTextProc(\"ab\", 0)"), ShadowGameLib.calls);
    }

    @Test
    public void backGamepadAndStickReachTheEngine() {
        ShadowGameLib.clear();
        // Back down and back up each call main.onBackPress, with different arguments.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A gamepad key reaches processKeyPress with its key code, 96 for button A, and a flag
        // that is true on down and false on up.
        KeyEvent pad = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
        activity.dispatchKeyEvent(pad);
        activity.dispatchKeyEvent(KeyEvent.changeAction(pad, KeyEvent.ACTION_UP));
        // The same key from a touchscreen source is not handled and makes no engine call, as the
        // list below shows.
        KeyEvent touch = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN);
        assertFalse(activity.onKeyDown(touch.getKeyCode(), touch));

        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};
        for (int i = 0; i < axes.length; i++) {
            // Distinct values 0.25 to 1.5 in this order let the processMotion line show that each
            // axis goes to its own argument.
            coords.setAxisValue(axes[i], (i + 1) * 0.25f);
        }
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {props}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertEquals(List.of("callScript(\"main.onBackPress\", \"0\")", "callScript(\"main.onBackPress\", \"2\")",
                "processKeyPress(96, true)", "processKeyPress(96, false)", "processMotion(0.25, 0.5, 0.75, 1.0, 1.25, 1.5)"), ShadowGameLib.calls);
    }

    @Test
    public void addedGamepadReachesTheActivity() {
        InputDevice pad = new InputDevice.Builder().setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD).build();
        // The input service tells InputManager of the new device (id, generation), as Android does.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged", ClassParameter.from(int[].class, new int[] {7, 0}));
        // The shadow adds the device only after the global manager has been told of id 7; idling
        // delivers the listener call, whose log line carries the id.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7, true", ShadowLog.getLogsForTag("onInputDeviceAdded").get(0).msg);
    }

    @Test
    public void resizeWithSafeAreaAndOnRotation() throws Exception {
        ShadowGameLib.clear();
        // With no cut-out, the call passes width and height, then 0, the height, the width and 0
        // as the safe edges.
        EngineCalls.call("activity.onResize [1080, 720]");
        activity.orientationListener.onOrientationChanged(0);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The three orientation callbacks add just one resize, at the view's own 320 x 470 size.
        activity.orientationListener.onOrientationChanged(90);
        activity.orientationListener.onOrientationChanged(95);
        PixelAPITest.setCutout(activity, 40, 20);
        // With a 40 top and 20 bottom cut-out, the top edge becomes 470 - 40 = 430 and the bottom
        // 20, so these edges are counted up from the bottom of the view.
        activity.onResize(320, 470);
        assertEquals(List.of("resize(1080, 720, 0, 720, 1080, 0)", "resize(320, 470, 0, 470, 320, 0)",
                "resize(320, 470, 0, 430, 320, 20)"), ShadowGameLib.calls);
    }

    @Test
    public void internalDataPathIsKeptForTheNextStart() throws Exception {
        // Before any switch, the cache path is the external cache directory and the data path is
        // an "asset" directory beside it, each with a trailing slash.
        File external = activity.getExternalCacheDir();
        assertEquals(external.getPath() + "/", EngineCalls.call("activity.getCachePath []"));
        assertEquals(new File(external.getParent(), "asset").getPath() + "/", EngineCalls.call("activity.getDataPath []"));
        ShadowGameLib.clear();
        // Switching creates the internal asset folders and a useInnerPath marker file, and hands
        // the engine the new data and cache paths.
        EngineCalls.call("activity.setDataPathToInternal []");
        File asset = new File(activity.getFilesDir(), "asset");
        assertTrue(new File(asset, "delayed").isDirectory() && new File(asset, "patches").isDirectory());
        assertTrue(new File(activity.getFilesDir(), "useInnerPath").exists());
        String cache = activity.getCacheDir().getPath() + "/";
        assertEquals(List.of("setDpkPath(\"" + asset.getPath() + "/\", \"" + cache + "\")"), ShadowGameLib.calls);
        controller.close();
        // The marker survives the relaunch, so the new activity starts with the internal paths.
        controller = AppStart.launch(new JSONObject());
        assertEquals(cache, controller.get().getCachePath());
        assertEquals(asset.getPath() + "/", controller.get().getDataPath());
    }

    @Test
    public void fontTextureScreenshotAndClipboard() throws Exception {
        // No default font is set, so the result is empty; the font texture call binds one 2D
        // texture.
        assertEquals("", EngineCalls.call("activity.getDefaultFont []"));
        EngineCalls.call("activity.getFontTex []");
        assertEquals(Map.of(GL10.GL_TEXTURE_2D, 1), ShadowGLSurfaceView.bound);

        String image = new File("src/main/res/drawable/ic_launcher_foreground.png").getAbsolutePath();
        // An existing image saves and a missing one does not; both answer through
        // screenshotCallback, in order.
        call("activity.screenshotBitmap [\"" + image + "\", \"shot.png\", \"\"]",
                "activity.screenshotBitmap [\"/no/such.png\", \"shot.png\", \"\"]");
        assertEquals("[{\"saveResult\":true}, {\"saveResult\":false}]", sent("screenshotCallback").toString());

        // The call returns true and puts the text on the clipboard as its first item.
        assertEquals(true, EngineCalls.call("activity.sendStrtoClipboard [\"x:12 y:34\"]"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("x:12 y:34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void lifecycleReachesModulesAndEngine() throws Exception {
        ShadowGameLib.clear();
        // The engine gets the lifecycle calls in order; restart adds no engine call of its own,
        // only the onStart that follows it.
        controller.pause().stop().restart().resume();
        // GME's log: its onResume at the launch, then this pause and resume.
        assertEquals(List.of("[Voice] | onResume", "[Voice] | onPause", "[Voice] | onResume"), ShadowLog.getLogsForTag("GMEWrapper")
                .stream().map(item -> item.msg).filter(msg -> msg.matches(".*on(Pause|Resume)")).toList());
        assertEquals(List.of("onPause()", "onStop()", "onStart()", "onResume()"), ShadowGameLib.calls);

        // A second MainActivity finishes itself at create, and destroying it leaves the first as
        // the registered instance.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertSame(activity, MainActivity.instance());
        assertSame(activity, GUCommon.getMainActivity());
        // The instance changes only after the first activity closes and a new one launches.
        controller.close();
        controller = AppStart.launch(new JSONObject());
        assertSame(controller.get(), MainActivity.instance());
        assertSame(controller.get(), GUCommon.getMainActivity());
    }
}
