// Stand-in for the INTL SDK's update API (com.fenvitix.api.update.INTLUpdate). INTL's update
// server is not here: a started download tells the new version found (the app's own: nothing
// newer, nothing to download), then its start once through the observers (nothing downloaded of
// nothing known) and keeps running until stopUpdate ends it, which answers with its
// result. The background update joins the project's keep-alive classes: the lifecycle callback
// and the application at initialize, the title and switch, the running downloads, and the
// keep-alive worker's progress observer.
package com.fenvitix.api.update;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.lifecycle.INTLUpdateLifeCycleCallback;
import com.fenvitix.update.tools.INTLUpdateKeepAliveSettings;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class INTLUpdate {
    private static INTLUpdateObserver observer;
    private static INTLUpdateObserver backgroundObserver;
    /** Running downloads: task id to repository id. */
    private static final Map<Integer, Long> downloading = new LinkedHashMap<>();
    private static int lastTaskId;
    private static int maxSpeed;

    /** Called by INTLSDK.initialize once per application. */
    public static void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(new INTLUpdateLifeCycleCallback());
        INTLUpdateKeepAliveSettings.setApplication(application);
    }

    public static void setUpdateObserver(INTLUpdateObserver updateObserver) {
        observer = updateObserver;
    }

    public static void setUpdateObserverForBackgroundDownload(INTLUpdateObserver updateObserver) {
        backgroundObserver = updateObserver;
    }

    private static int begin(int methodId, int actionType, long repoId) {
        int taskId;
        synchronized (downloading) {
            taskId = ++lastTaskId;
            downloading.put(taskId, repoId);
        }
        progress(methodId, actionType, repoId, taskId);
        return taskId;
    }

    private static void progress(int methodId, int actionType, long repoId, int taskId) {
        INTLUpdateProgress progress = new INTLUpdateProgress();
        progress.method_id_ = methodId;
        progress.action_type_ = actionType;
        progress.repo_id_ = repoId;
        progress.task_id_ = taskId;
        INTLLog.i("update " + methodId + " repo " + repoId + " task " + taskId + ", max speed " + maxSpeed);
        for (INTLUpdateObserver each : new INTLUpdateObserver[]{observer, backgroundObserver}) {
            if (each != null) {
                each.OnUpdateProgressNotify(progress);
            }
        }
    }

    public static void startUpdate(int actionType, long repoId, int copyResType, String resSavePath, String firstResPath) {
        INTLLog.i("startUpdate " + actionType + " " + repoId + " " + copyResType + " " + resSavePath + " " + firstResPath);
        INTLUpdateStartRepoNewVersionInfo info = new INTLUpdateStartRepoNewVersionInfo();
        info.method_id_ = 1001;
        info.action_type_ = actionType;
        try {
            Activity activity = INTLSDK.getActivity();
            info.version_ = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.w(e.getMessage());
        }
        if (observer != null) {
            observer.OnUpdateStartRepoNewVersionInfoNotify(info);
        }
        begin(1001, actionType, repoId);
    }

    public static void continueUpdate(long repoId) {
        synchronized (downloading) {
            for (Map.Entry<Integer, Long> task : downloading.entrySet()) {
                if (task.getValue() == repoId) {
                    progress(1002, 0, repoId, task.getKey());
                    return;
                }
            }
        }
        begin(1002, 0, repoId);
    }

    /** Ends the repository's download taskId (0: all of the repository's) and answers each. */
    public static void stopUpdate(long repoId, int taskId) {
        Set<Integer> ended = new HashSet<>();
        synchronized (downloading) {
            for (Map.Entry<Integer, Long> task : downloading.entrySet()) {
                if (task.getValue() == repoId && (taskId == 0 || task.getKey() == taskId)) {
                    ended.add(task.getKey());
                }
            }
            downloading.keySet().removeAll(ended);
        }
        for (int id : ended) {
            INTLUpdateResult result = new INTLUpdateResult(1003, 0);
            result.repo_id_ = repoId;
            result.task_id_ = id;
            if (observer != null) {
                observer.OnUpdateResultNotify(result);
            }
        }
    }

    public static void setMaxDownloadSpeed(int speed) {
        maxSpeed = speed;
    }

    public static void setBackgroundUpdateNotificationTitle(String title) {
        INTLUpdateKeepAliveSettings.setINTLUpdateBackgroundNotificationContentTitle(title);
    }

    public static void toggleBackgroundUpdate(boolean enable) {
        INTLUpdateKeepAliveSettings.toggleBackgroundUpdate(enable);
    }

    public static int getDownloadingTaskCount() {
        synchronized (downloading) {
            return downloading.size();
        }
    }

    /** Nothing of an optional repository is known here: each file is one of none found. */
    public static Set<INTLUpdateOptionalRepoFilesStatus> checkOptionalRepoFiles(long repoId, Set<String> files) {
        Set<INTLUpdateOptionalRepoFilesStatus> statuses = new HashSet<>();
        for (String file : files) {
            INTLUpdateOptionalRepoFilesStatus status = new INTLUpdateOptionalRepoFilesStatus();
            status.file_path_ = file;
            statuses.add(status);
        }
        return statuses;
    }

    public static int downloadOptionalRepoFiles(long repoId, int priority, Set<String> files, boolean isBig) {
        INTLLog.i("downloadOptionalRepoFiles " + repoId + " priority " + priority + " " + files + " big " + isBig);
        return begin(1004, 0, repoId);
    }

    /** True when taskId is a running download of the repository. */
    public static boolean modifyDownloadPriority(long repoId, int taskId, int priority) {
        synchronized (downloading) {
            Long repo = downloading.get(taskId);
            return repo != null && repo == repoId;
        }
    }
}
