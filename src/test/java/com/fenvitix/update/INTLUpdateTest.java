/*
 * Robolectric tests of the INTL update calls: resource updates, optional file downloads, priority
 * changes, stops, the new-version check and the background download service. Each call goes
 * through the app's script entry, and its answers are read from the callbacks the game receives. A
 * call that lacks a required field is therefore detected by no callback being sent. The background
 * test drives the activity through stop and restart to see when the foreground service starts and
 * stops and whether its wake lock is held.
 */
package com.fenvitix.update;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import com.fenvitix.update.service.INTLUpdateForegroundService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import testing.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class INTLUpdateTest extends AppTestCase {
    @Test
    public void downloadsRunUntilStoppedAndNeedTheirFields() throws Exception {
        // Both speeds are set, and only the log of the later value, 300, is checked.
        call("INTL setMaxDownloadSpeed {\"maxSpeed\":0}");
        call("INTL setMaxDownloadSpeed {\"maxSpeed\":300}");
        call("INTL startUpdate {\"actionType\":1,\"repoId\":0,\"resSavePath\":\"/tmp/res\"}");
        JSONObject progress = last("onUpdateProgress");
        assertEquals(1, progress.getInt("actionType"));
        assertEquals(0, progress.getLong("repoId"));
        // The main update task id. continueUpdate and stopUpdate on repo 0 must answer with this
        // same id.
        int mainTask = progress.getInt("taskId");
        assertTrue(logged("max speed 300"));
        // Without actionType, or with neither repoId nor resSavePath, no task starts, so only one
        // progress callback exists.
        call("INTL startUpdate {\"repoId\":0,\"resSavePath\":\"/tmp/res\"}");
        call("INTL startUpdate {\"actionType\":1}");
        assertEquals(1, sent("onUpdateProgress").size());

        call("INTL downloadOptionalFiles {\"reqId\":5,\"repoId\":3,\"list\":[\"a\",\"b\"]}");
        JSONObject download = last("onDownloadOptionalFiles");
        assertEquals(5, download.getInt("reqId"));
        int task = download.getInt("taskId");
        // Neither of these calls yields a callback: the first has no reqId, and the second has no
        // list.
        call("INTL downloadOptionalFiles {\"repoId\":0,\"list\":[\"a\"]}");
        call("INTL downloadOptionalFiles {\"repoId\":3}");
        assertEquals(1, sent("onDownloadOptionalFiles").size());

        call("INTL modifyDownloadPriority {\"repoId\":3,\"taskId\":" + task + ",\"priority\":9}");
        // A wrong repo answers with result false, while a missing priority sends no answer at all,
        // which gives two callbacks.
        call("INTL modifyDownloadPriority {\"repoId\":4,\"taskId\":" + task + ",\"priority\":9}");
        call("INTL modifyDownloadPriority {\"repoId\":3,\"taskId\":" + task + "}");
        List<Object> priorities = sent("onModifyDownloadPriority");
        assertEquals(2, priorities.size());
        assertTrue(((JSONObject) priorities.get(0)).getBoolean("result"));
        assertFalse(((JSONObject) priorities.get(1)).getBoolean("result"));

        // The duplicated "a" is reported once, so three names give two entries.
        call("INTL checkOptionalFiles {\"reqId\":8,\"repoId\":3,\"list\":[\"a\",\"a\",\"b\"]}");
        JSONObject status = last("optionalFileStatus");
        assertEquals(8, status.getInt("reqId"));
        assertEquals(2, status.getJSONArray("result").length());

        // continueUpdate resumes the same main task rather than starting a new one.
        call("INTL continueUpdate {\"repoId\":0}");
        assertEquals(mainTask, last("onUpdateProgress").getInt("taskId"));
        call("INTL stopUpdate {\"repoId\":3,\"taskId\":" + task + "}");
        assertEquals(task, last("onUpdateResult").getInt("taskId"));
        // Stopping repo 0 without a taskId stops its main task with flag 0.
        call("INTL stopUpdate {\"repoId\":0}");
        JSONObject stopped = last("onUpdateResult");
        assertEquals(0, stopped.getInt("flag"));
        assertEquals(mainTask, stopped.getInt("taskId"));
        // After its stop the optional task is gone, so a priority change answers false.
        call("INTL modifyDownloadPriority {\"repoId\":3,\"taskId\":" + task + ",\"priority\":9}");
        assertFalse(last("onModifyDownloadPriority").getBoolean("result"));
    }

    @Test
    public void startUpdateFindsTheAppsOwnVersion() throws Exception {
        call("INTL startUpdate {\"actionType\":2,\"repoId\":0,\"resSavePath\":\"/tmp/res\"}", "INTL stopUpdate {\"repoId\":0}");
        methods("onUpdateNewVersionInfo", 1001);
        JSONObject info = last("onUpdateNewVersionInfo");
        assertEquals(2, info.getInt("actionType"));
        assertEquals(0, info.getInt("newVersionType"));
        // The app's own version name, the same as BuildConfig.VERSION_NAME.
        assertEquals("1.0.0", info.getString("gameVersion"));
    }

    @Test
    public void backgroundDownloadKeepsTheAppAliveWhileNoActivityRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        while (shadowApp.getNextStoppedService() != null) ;
        call("INTL setBkUpdateNotificationTitle {\"title\":\"Fetching levels\"}");
        // With background update disabled, stopping the activity during a running update starts no
        // service.
        call("INTL toggleBackgroundUpdate {\"isEnable\":false}");
        call("INTL startUpdate {\"actionType\":1,\"resSavePath\":\"/tmp/res\"}");
        controller.pause().stop();
        assertNull(shadowApp.getNextStartedService());
        controller.restart().resume();

        // Calling the toggle with no isEnable turns background update on again, as the service
        // started below shows.
        call("INTL toggleBackgroundUpdate {}");
        controller.pause().stop();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(INTLUpdateForegroundService.FOREGROUND_SERVICE_ACTION, started.getAction());

        // The started intent is run through a real service instance so its notification and wake
        // lock can be read.
        ServiceController<INTLUpdateForegroundService> service =
                Robolectric.buildService(INTLUpdateForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The title set earlier with setBkUpdateNotificationTitle becomes the notification title.
        assertEquals("Fetching levels", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A lock for the CPU, not the screen.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));

        controller.restart().resume();
        // Returning to the foreground stops the service, and destroying the service releases the
        // wake lock.
        assertEquals(INTLUpdateForegroundService.FOREGROUND_SERVICE_ACTION, shadowApp.getNextStoppedService().getAction());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Once the update has stopped, leaving the app starts no service.
        call("INTL stopUpdate {\"repoId\":0}");
        controller.pause().stop();
        assertNull(shadowApp.getNextStartedService());
        controller.restart().resume();
    }
}
