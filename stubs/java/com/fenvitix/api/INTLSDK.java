// Stand-in for the INTL SDK's entry point (com.fenvitix.api.INTLSDK): keeps the activities, joins
// the background update at initialize and takes the activity's intents and results.
package com.fenvitix.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.foundation.INTLLog;

public class INTLSDK {
    private static Activity activity;
    private static Activity activityCur;
    private static Application application;

    public static void initialize(Activity mainActivity) {
        INTLLog.i("INTLSDK initialize");
        activity = mainActivity;
        activityCur = mainActivity;
        Application app = mainActivity.getApplication();
        if (app != application) {
            // Once per application: follow the current activity, and join the background update.
            application = app;
            app.registerActivityLifecycleCallbacks(new CurrentActivity());
            INTLUpdate.initialize(app);
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    /** The activity resumed last, or the initialized one. */
    public static Activity getActivityCur() {
        return activityCur != null ? activityCur : activity;
    }

    public static void onNewIntent(Intent intent) {
        INTLLog.i("INTLSDK onNewIntent " + intent);
        // The plug-ins' lifecycle observers take only results and destroy: the intent is logged.
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        INTLLog.i("INTLSDK onRequestPermissionsResult " + requestCode + " " + java.util.Arrays.toString(permissions)
                + " " + java.util.Arrays.toString(grantResults));
        // The plug-ins' lifecycle observers take only activity results and destroy: this is logged.
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("INTLSDK onActivityResult " + requestCode + " " + resultCode);
        // Plug-in lifecycle observers (the sign-in channels' activity results) take the result here.
        com.fenvitix.core.PluginManager.onActivityResult(requestCode, resultCode, data);
    }

    static class CurrentActivity implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) { activityCur = a; }
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
        public void onActivityDestroyed(Activity a) {
            if (activity == a) com.fenvitix.core.PluginManager.onDestroy();
            if (activityCur == a) activityCur = null;
            if (activity == a) activity = null;
        }
    }
}
