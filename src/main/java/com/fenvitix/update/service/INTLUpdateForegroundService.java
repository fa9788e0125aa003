package com.fenvitix.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.update.tools.INTLUpdateKeepAliveWorker;

/**
 * This foreground service keeps the process alive during background downloads. The shared worker
 * singleton handles the notification, the progress observer and the wake lock.
 */
public class INTLUpdateForegroundService extends Service {
    public static final String FOREGROUND_SERVICE_ACTION     = "com.fenvitix.update.action.INTL_UPDATE_FOREGROUND_SERVICE";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INTLLog.d("INTLUpdateForegroundService.onStartCommand");
        // Intents from INTLUpdateKeepAliveSettings carry this action. A null intent arrives when
        // the system restarts a sticky service, which then stops, as there is no download to keep.
        if(intent != null && FOREGROUND_SERVICE_ACTION.equals(intent.getAction())) {
            INTLUpdateKeepAliveWorker.getInstance().startWorking(this, startId);
        }else {
            INTLLog.e("started without its action, stopping.");
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // This releases the notification, observer and wake lock whether the system or stopService
        // ends the service.
        INTLUpdateKeepAliveWorker.getInstance().stopWorking();
        INTLLog.d("INTLUpdateForegroundService stopped");
        super.onDestroy();
    }
}
