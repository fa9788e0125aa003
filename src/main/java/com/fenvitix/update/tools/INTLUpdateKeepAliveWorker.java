/*
 * Keeps a download running inside the foreground service and shows its progress. startWorking
 * builds one notification on a low-importance channel and puts the service in the foreground with
 * it. Only if that works does it register a background-download observer that redraws the
 * notification on progress and take a partial wake lock. stopWorking undoes these steps. It
 * cancels the notification and clears the observer, then nulls the built notification, builder,
 * title and application, and releases the lock. One shared instance comes from a lazy holder, so
 * its fields carry state from one service start to the next.
 */
package com.fenvitix.update.tools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvitix.api.update.INTLUpdate;
import com.fenvitix.api.update.INTLUpdateObserver;
import com.fenvitix.api.update.INTLUpdateOptionalRepoInitResult;
import com.fenvitix.api.update.INTLUpdateProgress;
import com.fenvitix.api.update.INTLUpdateResult;
import com.fenvitix.api.update.INTLUpdateStartRepoNewVersionInfo;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.R;

import java.util.Locale;

public class INTLUpdateKeepAliveWorker {
    /**
     * Binary units for getCorrectSizeString; a speed is multiplied by KB before it is formatted.
     */
    private static final long KB                             = 1024;
    private static final long MB                             = KB * 1024;
    private static final long GB                             = MB * 1024;
    private static final String CHANNEL_ID                   = "INTLUpdate Channel";
    private static final String CHANNEL_NAME                 = "INTL_UPDATE_CHANNEL";
    private static final String CHANNEL_DESC                 = "INTLUpdate Service";

    /**
     * Equals FOREGROUND_SERVICE_ID, so notify and startForeground work on one notification instead
     * of posting two.
     */
    private static final int NOTIFICATION_ID                 = 100;
    private static final int FOREGROUND_SERVICE_ID           = 100;

    /**
     * Taken from the service on the first startWorking after creation or after stopWorking, and
     * cleared again by stopWorking.
     */
    private Application mApplication                         = null;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Non-null once a notification is built; startForegroundNotification treats it as a flag and
     * skips setup on repeated starts.
     */
    private Notification mNotification                       = null;
    /**
     * Kept so progress updates can change the existing notification; setupProgress does nothing
     * while it is null.
     */
    private NotificationCompat.Builder builder;
    private String contentTitle                              = null;
    /**
     * The holder class is loaded on the first getInstance call, so the JVM creates the instance
     * lazily and once without explicit locking.
     */
    private static final class SingletonHolder {
        private static final INTLUpdateKeepAliveWorker instance = new INTLUpdateKeepAliveWorker();
    }

    public static INTLUpdateKeepAliveWorker getInstance(){
        return INTLUpdateKeepAliveWorker.SingletonHolder.instance;
    }

    private INTLUpdateKeepAliveWorker(){
    }

    /* 启动服务监听下载进度变化信息 */
    public void startWorking(@NonNull Service service, int startId) {
        if(mApplication == null) {
            mApplication = service.getApplication();
        }
        // The observer and wake lock are set up only once the service is in the foreground; on
        // failure the service has already been asked to stop.
        boolean success = startForegroundNotification(service, startId);
        if(success) {
            setUpdateObserver();
            acquireWakeLock();
        }
    }

    /* 解绑下载监听以及清理消息通知栏 */
    public void stopWorking() {
        try {
            if(mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            INTLUpdate.setUpdateObserverForBackgroundDownload(null);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the notification lets the next startWorking build a fresh one, which picks up
        // any new title.
        mNotification = null;
        builder = null;
        mApplication = null;
        contentTitle = null;
        releaseWakeLock();
        INTLLog.d("INTLUpdateServiceWorker stopped");
    }

    /* private method */
    private int getAppIcon(Context context){
        // Tries the integer resource from the manifest meta-data key first, then the application
        // icon, then the library's own drawable. A value of 0 at any step, or a failed lookup,
        // falls through to the next.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int resId = appInfo.metaData != null ? appInfo.metaData.getInt("com.fenvitix.update.default_notification_icon", 0) : 0;
            if(resId != 0){
                INTLLog.i("resId = " + resId);
                return resId;
            }
            int iconRes = appInfo.icon;
            INTLLog.i("iconRes = " + iconRes);
            if(iconRes != 0){
               return iconRes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 默认设置一个图标占位(正常不会执行到此处)
        return R.drawable.ic_launcher_foreground;
    }

    @NonNull
    private String getCorrectSizeString(long size) {
        String szSize;
        // Picks the largest unit the size reaches and shows one decimal in the default locale. For
        // 1572864 bytes: at least MB, 1572864 / 1048576 = 1.5, giving "1.5M". 512 gives "512B".
        if (size >= GB) {
            szSize = String.format(Locale.getDefault(),"%1$.01f", ((double) size / GB));
            szSize += "G";
        } else if (size >= MB) {
            szSize = String.format(Locale.getDefault(),"%1$.01f", ((double) size / MB));
            szSize += "M";
        } else if (size >= KB) {
            szSize = String.format(Locale.getDefault(),"%1$.01f", ((double) size / KB));
            szSize += "K";
        } else {
            szSize = size + "B";
        }
        return szSize;
    }

    /**
     * Builds the notification only while none exists. The channel is created only if the system
     * has none under CHANNEL_ID yet. An exception is caught and leaves mNotification null when it
     * comes before build.
     */
    private void setupNotification(){
        try {
            Context baseContext = mApplication.getApplicationContext();
            if(mNotificationManager == null) {
                mNotificationManager = NotificationManagerCompat.from(baseContext);
            }
            if(mNotification == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = baseContext.getSystemService(NotificationManager.class);
                    NotificationChannel systemChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
                    if(systemChannel == null) {
                        // Low importance makes the notification appear without sound on Android O
                        // and later.
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription(CHANNEL_DESC);
                        channel.setShowBadge(false);
                        channel.enableLights(false);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
                // The title is fixed here; setupProgress sets the same contentTitle again on each
                // update.
                contentTitle = INTLUpdateKeepAliveSettings.intlUpdateBackgroundNotificationContentTitle;
                if(contentTitle == null) {
                    Resources resource = mApplication.getResources();
                    contentTitle = resource.getString(R.string.intl_update_foreground_notification_content_title);
                }
                builder = new NotificationCompat.Builder(baseContext.getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(getAppIcon(baseContext))
                        .setContentTitle(contentTitle)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis());
                PackageManager packageManager = baseContext.getPackageManager();
                // getLaunchIntentForPackage returns null when the app has no launcher activity,
                // and the notification then has no tap action.
                Intent intent = packageManager.getLaunchIntentForPackage(baseContext.getPackageName());
                // Api 版本大于等于23则FLAG_IMMUTABLE
                if(intent != null) {
                    // Tapping opens the launcher activity; FLAG_CANCEL_CURRENT replaces an earlier
                    // pending intent with the same request code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(baseContext, 0x110, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                    : PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(pendingIntent);
                }
                // 通知消息构建
                mNotification = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupProgress(INTLUpdateProgress progress) {
        if(builder == null){
            return;
        }
        try {
            long totalSize = progress.total_size_;
            long finishSize = progress.finished_size_;
            // Without a known total no progress can be computed, so the notification is left as it
            // was.
            if(totalSize <= 0) {
                return;
            }
            String szTotalSize = getCorrectSizeString(totalSize);
            String szFinishSize = getCorrectSizeString(finishSize);
            String szProgress = szFinishSize + "/" + szTotalSize;
            long speed = progress.speed_;
            // speed_ is taken as kilobytes per second; 2048 becomes 2097152 B/s and shows as
            // "2.0M/s" after a tab.
            if(speed > 0) {
                // 单位换算成B/s
                speed = speed * KB;
                szProgress += "\t" + getCorrectSizeString(speed) + "/s";
            }
            // While finished and total differ, the bar shows step_progress_ out of 100, rounded,
            // so 42.6 becomes 43. When they are equal the bar and text are cleared, leaving only
            // the title.
            if(totalSize != finishSize) {
                // 下载过程的进度更新
                int progressVal = (int)Math.round(progress.step_progress_);
                builder.setProgress(100, progressVal, false)
                        .setContentText(szProgress)
                        .setContentTitle(contentTitle);
            }else {
                builder.setProgress(0, 0, false)
                        .setContentText("")
                        .setContentTitle(contentTitle);
            }

            mNotification = builder.build();
            // Posting again under NOTIFICATION_ID updates the foreground notification in place.
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpdateObserver() {
        // Only progress callbacks are handled; the result and repository callbacks are empty.
        INTLUpdate.setUpdateObserverForBackgroundDownload(new INTLUpdateObserver() {
            @Override
            public void OnUpdateProgressNotify(INTLUpdateProgress progress) {
                try {
                    if (progress == null) return;
                    // 仅展示主包更新进度
                    if (progress.repo_id_ != 0L) return;
                    setupProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void OnUpdateResultNotify(INTLUpdateResult result) {}
            @Override
            public void OnUpdateStartRepoNewVersionInfoNotify(INTLUpdateStartRepoNewVersionInfo info) {}
            @Override
            public void OnUpdateOptionalRepoInitResultNotify(INTLUpdateOptionalRepoInitResult result) {}
        });
    }

    /**
     * Synchronized so two starts cannot build the notification at once. When a notification
     * already exists it returns true without calling startForeground again.
     */
    private synchronized boolean startForegroundNotification(@NonNull Service service, int startId) {
        if(mNotification == null) {
            try {
                setupNotification();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android Q a foreground service type is passed; data sync describes a
                    // download.
                    service.startForeground(FOREGROUND_SERVICE_ID, mNotification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }else {
                    service.startForeground(FOREGROUND_SERVICE_ID, mNotification);
                }
                INTLLog.d("INTLUpdate foreground notification started");
                return true;
            } catch (Exception e) {
                INTLLog.d("INTLUpdate foreground notification start failed");
                e.printStackTrace();
                // stopSelf with startId stops the service only if no newer start request has
                // arrived.
                service.stopSelf(startId);
                return false;
            }
        }else {
            return true;
        }
    }

    private void releaseWakeLock(){
        // A release that throws is logged, and the field is cleared in every case so the next
        // acquire starts fresh.
        if(mWakeLock != null) {
            try {
                mWakeLock.release();
                INTLLog.d("wake lock released");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWakeLock = null;
    }

    private void acquireWakeLock(){
        // A lock still held from an earlier start is released first, so only one is ever held.
        releaseWakeLock();
        try {
            if(mPowerManager == null) {
                // The power manager is looked up once and then reused.
                mPowerManager = (PowerManager)mApplication.getSystemService(Context.POWER_SERVICE);
            }
            if(mPowerManager != null) {
                // A partial lock keeps the CPU running, not the screen. It is tagged with the
                // package name and has no timeout, and is held until stopWorking releases it.
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mApplication.getPackageName());
            }
            if(mWakeLock != null) {
                mWakeLock.acquire();
            }
            INTLLog.d("wake lock acquired");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
