/*
 * Holds process-wide settings for background updating and starts or stops the update service by
 * its intent action. setApplication must be called first, because without an application both
 * start and stop return at once. Start and stop each build an intent for the action limited to the
 * app's own package and check that it resolves to a service. They then start the service, as a
 * foreground service from Android O on, or stop it. Any exception is logged and swallowed.
 */
package com.fenvitix.update.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class INTLUpdateKeepAliveSettings {
    /**
     * Must equal the action INTLUpdateForegroundService checks in onStartCommand, or the service
     * stops itself right after starting.
     */
    public static final String FOREGROUND_SERVICE_ACTION     = "com.fenvitix.update.action.INTL_UPDATE_FOREGROUND_SERVICE";
    private static final String INTL_UPDATE_CHANNEL          = "Update";
    private static final String INTL_UPDATE_Plugin           = "INTLUpdate";
    /**
     * Read by the worker when it builds its notification; null makes it use its string resource
     * instead. A new title shows only once a new notification is built.
     */
    public static String intlUpdateBackgroundNotificationContentTitle = null;
    /**
     * Checked by the lifecycle callback before it starts the service when the app leaves the
     * foreground.
     */
    public static boolean intlBackgroundUpdateEnabled = false;
    private static Application mApplication;

    public static void setApplication(Application application) {
        INTLUpdateKeepAliveSettings.mApplication = application;
        IT.reportPlugin(INTL_UPDATE_Plugin, "1.16.05.003", INTL_UPDATE_CHANNEL, "", "");
    }

    public static void setINTLUpdateBackgroundNotificationContentTitle(String newTitle) {
        INTLLog.d("setINTLUpdateBackgroundNotificationContentTitle, title=" + newTitle);
        intlUpdateBackgroundNotificationContentTitle = newTitle;
    }

    public static void toggleBackgroundUpdate(boolean enable) {
        INTLLog.d("toggleBackgroundUpdate, enable=" + enable);
        intlBackgroundUpdateEnabled = enable;
    }

    /* 前台service是否能够拉起 */
    private static boolean serviceExist(@NonNull Context context, @NonNull Intent intentService) {
        // resolveService returns null when nothing in the package handles the intent, so start and
        // stop are skipped instead of failing.
        return null != (context.getPackageManager().resolveService(intentService, PackageManager.GET_META_DATA));
    }

    public static void startINTLUpdateForegroundService() {
        Application application = mApplication;
        if (application == null) {
            return;
        }
        Context applicationContext = application.getApplicationContext();
        try {
            Intent startIntent = new Intent(FOREGROUND_SERVICE_ACTION);
            // Setting the package makes the intent explicit, which startService and stopService
            // require on newer Android versions.
            startIntent.setPackage(applicationContext.getPackageName());
            if (serviceExist(applicationContext, startIntent)) {
                // From Android O a service started this way must call startForeground soon after,
                // which the worker does in startWorking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(startIntent);
                } else {
                    applicationContext.startService(startIntent);
                }
            }
            // Logged even when serviceExist returned false and nothing was started.
            INTLLog.d("background update service started");
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.d("start background update service failed");
        }
    }

    public static void stopINTLUpdateForegroundService() {
        Application application = mApplication;
        if (application == null) {
            return;
        }
        Context applicationContext = application.getApplicationContext();
        try {
            Intent stopIntent = new Intent(FOREGROUND_SERVICE_ACTION);
            stopIntent.setPackage(applicationContext.getPackageName());
            if (serviceExist(applicationContext, stopIntent)) {
                // Ending the service runs its onDestroy, which makes the worker drop its
                // notification, observer and wake lock.
                applicationContext.stopService(stopIntent);
            }
            INTLLog.d("background update service stopped");
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.d("stopping background update service failed");
        }
    }
}
