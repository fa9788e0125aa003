/*
 * Counts started activities to tell whether any part of the app is visible, and turns the
 * background update foreground service off and on at the edges of that count. When the first
 * activity starts, the service is stopped. When the last one stops, the service is started, but
 * only if background update is switched on and a download is running.
 */
package com.fenvitix.update.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.update.tools.INTLUpdateKeepAliveSettings;

public class INTLUpdateLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onActivityStarted and onActivityStopped; zero means no activity of the
     * app is visible.
     */
    private int currentForegroundActivityCount = 0;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Going from zero to one means the app has come to the foreground, so the keep-alive
        // service is no longer needed.
        if(currentForegroundActivityCount == 0) {
            INTLUpdateKeepAliveSettings.stopINTLUpdateForegroundService();
        }
        currentForegroundActivityCount++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        currentForegroundActivityCount--;
        // Clamped so a stop without a matching start cannot push the count negative; for example 0
        // becomes -1 and is reset to 0, so the next start still sees zero.
        if(currentForegroundActivityCount < 0) {
            currentForegroundActivityCount = 0;
        }
        // All three must hold: no visible activity, the flag set by toggleBackgroundUpdate, and at
        // least one download task in progress.
        if(currentForegroundActivityCount == 0 && INTLUpdateKeepAliveSettings.intlBackgroundUpdateEnabled && INTLUpdate.getDownloadingTaskCount() > 0) {
            getContext(activity);
            INTLUpdateKeepAliveSettings.startINTLUpdateForegroundService();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * Prefers the SDK's current activity and falls back to the activity passed in.
     */
    private Context getContext(Activity activity) {
        Activity curActivity = INTLSDK.getActivityCur();
        if(curActivity != null) {
            return curActivity;
        }else {
            return activity;
        }
    }
}
