package testing;

import android.os.Looper;

import host.AppStart;
import host.ShadowGameLib;

import net.cyrinex.sandbox.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
