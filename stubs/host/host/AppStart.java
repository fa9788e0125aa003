/*
 * Runs the app inside one JUnit test under Robolectric rather than on a device. It copies in saved
 * app data and adds the named packages to the shadow package manager, then launches MainActivity.
 * It gives each non-blank line of the calls file that does not start with # to EngineCalls, prints
 * the result or the exception's cause, and settles the main looper after each line. Last, it
 * prints GUSDK/pref.json and copies the data directory back out.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.cyrinex.sandbox.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app under Robolectric as Android would and, with -Dcalls=FILE, makes
 * each engine call of the file (see EngineCalls). -Dextras={json} gives the launch intent's
 * extras; -Dapp.data=DIR keeps the app's data in DIR from one start to the next;
 * -Dinstalled=PACKAGE,... puts other apps on the device (such as Play services).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[host] application " + app.getClass().getName() + " created");
        String dataDir = System.getProperty("app.data", "");
        if (!dataDir.isEmpty() && new File(dataDir).isDirectory()) {
            copy(new File(dataDir).toPath(), app.getDataDir().toPath());
        }
        for (String name : System.getProperty("installed", "").split(",")) {
            if (!name.isBlank()) {
                install(name.trim());
            }
        }
        ActivityController<MainActivity> controller = launch(new JSONObject(System.getProperty("extras", "{}")));
        String calls = System.getProperty("calls", "");
        if (!calls.isEmpty()) {
            List<String> lines = Files.readAllLines(Path.of(calls), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.isBlank() || line.trim().startsWith("#")) continue;
                System.out.println(">> " + line.trim());
                try {
                    System.out.println("<< " + EngineCalls.show(EngineCalls.call(line)));
                } catch (Exception e) {
                    System.out.println("!! " + (e.getCause() != null ? e.getCause() : e));
                }
                EngineCalls.settle();
            }
        }
        File pref = new File(app.getDir("GUSDK", 0), "pref.json");
        if (pref.exists()) {
            System.out.println("[host] GUSDK/pref.json: " + Files.readString(pref.toPath()));
        }
        if (!dataDir.isEmpty()) {
            copy(app.getDataDir().toPath(), new File(dataDir).toPath());
        }
    }

    /**
     * Starts MainActivity with the given extras through create, start and resume, then creates
     * its GameView's surface, of the display's size.
     */
    public static ActivityController<MainActivity> launch(JSONObject extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class);
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else intent.putExtra(key, String.valueOf(value));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Robolectric's paused main looper runs posted work only when idled, unlike a device's,
        // which runs it as it loops; this runs whatever the launch left queued before the
        // permission check below.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            // The user declines the permission prompt that the launch raised, as Android delivers
            // the answer; until then Android cancels every further request at once.
            int[] denied = new int[asked.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            System.out.println("[host] permission prompt " + Arrays.toString(asked.requestedPermissions) + " declined");
            answer(activity, asked.requestCode, asked.requestedPermissions, denied);
        }
        if (activity.gameView != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            activity.gameView.surfaceCreated(activity.gameView.getHolder());
            activity.gameView.surfaceChanged(activity.gameView.getHolder(), PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
        }
        EngineCalls.settle();
        return controller;
    }

    /** The user answers the permission prompt requestCode, as Android delivers the answer. */
    public static void answer(Activity activity, int requestCode, String[] permissions, int[] results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
    }

    /** Puts another app on the device. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
