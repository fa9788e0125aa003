/*
 * Receives Firebase messages and token updates and forwards them to the plugin. A message whose
 * sent time repeats is dropped; others become an INTLPushResult with method id 407 passed to
 * IT.onPluginRetCallback under 402. New tokens go to PushTokenManager.
 */
package com.fenvitix.push;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

import java.util.ArrayList;

public class INTLFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so it is shared by every instance of the service in the process.
     */
    private static ArrayList<Long> alreadyNotifiedTimestamps = new ArrayList<Long>();

    /**
     * The first arrival of a sent time adds it and returns false, the second removes it and
     * returns true. Time 1000 arriving three times gives false, true, false.
     */
    private boolean isDuplicate(long sendTimestamp) {
        if (alreadyNotifiedTimestamps.contains(sendTimestamp)) {
            alreadyNotifiedTimestamps.remove(sendTimestamp);
            return true;
        } else {
            alreadyNotifiedTimestamps.add(sendTimestamp);
        }
        return false;
    }

    /**
     * Unlike onMessageReceived, the type comes from the caller and a fresh sequence id is created.
     */
    public static void onPushHandled(String notification_, int type_, String extra_json_) {
        INTLLog.d("FirebasePushReceiver onPushHandled,  content : " + notification_);
        INTLPushResult message = new INTLPushResult(0);
        message.type_ = type_;
        message.method_id_ = 407;
        message.notification_ = notification_;
        message.extra_json_ = extra_json_;
        IT.onPluginRetCallback(402, message, IT.createSequenceId());
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        // Set before the base class handles the intent, so every intent passing through here
        // carries this extra.
        intent.putExtra("form_intl_push", true);
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        long sentTime = message.getSentTime();
        if (isDuplicate(sentTime)) {
            INTLLog.w("INTLFirebaseMessagingService onMessageReceived duplicate sentTime = " + sentTime);
            return;
        }
        super.onMessageReceived(message);
        try {
            // When the native library is not loaded, the message is dropped with no callback.
            if (!NDKHelper.checkSOLoaded()) {
                return;
            }
            INTLPushResult result = new INTLPushResult(0);
            result.method_id_ = 407;
            // Data-only messages have no notification, and pass on their data alone.
            RemoteMessage.Notification notification = message.getNotification();
            // Title "Hi" and body "Sale" give {"title":"Hi", "body":"Sale"}, the values quoted as
            // JSON strings.
            if (notification != null) {
                result.notification_ = "{" + "\"title\":" + JSONObject.quote(notification.getTitle()) + ", " + "\"body\":" + JSONObject.quote(notification.getBody()) + "}";
            }
            result.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            // Data {"k":"v"} becomes the string {"k":"v"}; an empty map leaves extra_json_ unset.
            if(message.getData().size() > 0){
                result.extra_json_ = new JSONObject(message.getData()).toString();
            }
            INTLLog.i("INTLFirebaseMessagingService onMessageReceived success " + "sentTime = " + sentTime + "; " + result);
            IT.onPluginRetCallback(402, result, "");
        } catch (Exception e) {
            // The exception is logged and swallowed, so no callback is sent.
            INTLLog.e("INTLFirebaseMessagingService onMessageReceived Exception:" + e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        INTLLog.i("INTLFirebaseMessagingService onNewToken " + token);
        PushTokenManager.getInstance().refreshToken(token);
    }
}
