/*
 * Connects Firebase Cloud Messaging to the plugin's PushInterface. Each request method logs with
 * the caller's seq_id_ and answers through IT.onPluginRetCallback under 401, carrying
 * params.method_id_ and the same seq_id_. Token work goes through FirebaseMessaging.getToken, and
 * tags go through topic subscribe and unsubscribe. Both tag methods first run
 * isGooglePlayServiceAvailable, which sends its own failure reply. The unregister and
 * local-notification methods make no Firebase call and answer at once with one fixed result, while
 * token and topic replies come later from the Task listener.
 */
package com.fenvitix.push;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebasePush implements PushInterface {
    private static final String INTL_LABEL = "INTL";

    /**
     * Construction starts a token fetch at once, so PushTokenManager can get a token before any
     * registerPush call; reportPlugin runs without waiting for that fetch.
     */
    public FirebasePush() {
        INTLLog.i("constructor");
        initFirebase();
        IT.reportPlugin("INTLFirebase", "1.16.05.003", "Firebase", "20.1.1", "");
    }

    /**
     * The fetch completes asynchronously and, on success, hands the token to
     * PushTokenManager.refreshToken. On failure nothing is logged or reported, and later tokens
     * arrive only through onNewToken in the messaging service.
     */
    private void initFirebase() {
        INTLLog.i("init");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    INTLLog.i("FirebaseInstanceId token = " + task.getResult());
                    PushTokenManager.getInstance().refreshToken(task.getResult());
                }
            }
        });
    }

    /**
     * The alias is only logged and plays no part in the request.
     */
    @Override
    public void registerPush(final INTLBaseParams params, String alias) {
        INTLLog.i("[" + params.seq_id_ + "] entry, account : " + alias);
        try {
            INTLLog.i("[" + params.seq_id_ + "] getInstanceId start");
            // Only a synchronous throw from getToken or addOnCompleteListener reaches the catch
            // below; a failed fetch comes back through the listener instead.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    INTLResult result;
                    if (task.isSuccessful()) {
                        INTLLog.i("[" + params.seq_id_ + "] getInstanceId success, token = " + task.getResult());
                        // Success sends codes 0 and 0 and builds extra_json_ by concatenation, so
                        // token abc gives {"pushToken":"abc"}, with no JSON escaping of the token.
                        result = new INTLResult(0, 0, "");
                        result.method_id_ = params.method_id_;
                        result.extra_json_ = "{\"pushToken\":\"" + task.getResult() + "\"}";
                        INTLLog.i("[" + params.seq_id_ + "] push token = " + task.getResult());
                    } else {
                        INTLLog.w("[" + params.seq_id_ + "]" + " getInstanceId" + " failed, message = " + task.getException().getMessage());
                        // A failed fetch sends 9999 for both codes with the exception message,
                        // while the catch below sends -1, so the two failure paths stay
                        // distinguishable.
                        result = new INTLResult(9999, 9999, task.getException().getMessage());
                        result.method_id_ = params.method_id_;
                    }
                    IT.onPluginRetCallback(401, result, params.seq_id_);
                }
            });
        } catch (Exception e) {
            INTLLog.w("[" + params.seq_id_ + "] Exception " + e.getMessage());

            INTLResult result = new INTLResult(-1, -1, e.getMessage());
            result.method_id_ = params.method_id_;
            IT.onPluginRetCallback(401, result, params.seq_id_);
        }
    }

    @Override
    public void unregisterPush(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");

        // No Firebase call is made; the fixed codes 7 and -1 go back immediately, the same reply
        // both local-notification methods send.
        INTLResult result = new INTLResult(7, -1, "");
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, result, params.seq_id_);
    }

    @Override
    public void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification) {
        INTLLog.i("[" + params.seq_id_ + "] entry, localNotification : " + localNotification);
        // The notification is only logged; nothing is scheduled.
        INTLResult result = new INTLResult(7, -1, "");
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, result, params.seq_id_);
    }

    @Override
    public void clearLocalNotifications(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");
        // Nothing is cleared; the same fixed reply is returned.
        INTLResult result = new INTLResult(7, -1, "");
        result.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, result, params.seq_id_);
    }

    @Override
    public void setTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);
        // When this returns false, it has sent the failed callback itself.
        if (!isGooglePlayServiceAvailable(params))
            return;

        // Runs only after the availability check passed. Success sends a result built from
        // method_id_ with code 0, and failure sends 9999 with third_msg_ holding the exception
        // message when there is one.
        FirebaseMessaging.getInstance().subscribeToTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    INTLLog.i("[" + params.seq_id_ + "] subscribeToTopic success ");
                    INTLResult result = new INTLResult(params.method_id_, 0);
                    IT.onPluginRetCallback(401, result, params.seq_id_);
                } else {
                    // The exception is checked for null before its message is read, so a failed
                    // task without one still sends 9999, just with no third_msg_.
                    Exception e = task.getException();
                    INTLLog.w("[" + params.seq_id_ + "] subscribeToTopic failed " + (e != null ? e.getMessage() : ""));
                    INTLResult result = new INTLResult(params.method_id_, 9999);
                    if (e != null) {
                        result.third_msg_ = e.getMessage();
                    }
                    IT.onPluginRetCallback(401, result, params.seq_id_);
                }
            }
        });
    }

    @Override
    public void deleteTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);
        // When the check fails its callback has already been sent, so returning here keeps the
        // caller from getting a second reply.
        if (!isGooglePlayServiceAvailable(params))
            return;

        // Mirrors setTag with unsubscribeFromTopic; the failure branch differs only in logging at
        // info level instead of warning.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic success");
                    INTLResult result = new INTLResult(params.method_id_, 0);
                    IT.onPluginRetCallback(401, result, params.seq_id_);
                } else {
                    Exception e = task.getException();
                    INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic failed " + (e != null ? e.getMessage() : ""));
                    INTLResult result = new INTLResult(params.method_id_, 9999);
                    if (e != null) {
                        result.third_msg_ = e.getMessage();
                    }
                    IT.onPluginRetCallback(401, result, params.seq_id_);
                }
            }
        });
    }

    /**
     * Returns true only when an activity exists and Play services report 0 (SUCCESS). For a
     * nonzero code it sends the 401 callback itself, with third_code_ set to that code. For a null
     * activity it sends the 401 callback with 9999 alone.
     */
    public boolean isGooglePlayServiceAvailable(final INTLBaseParams params) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[" + params.seq_id_ + "] " + "INTLSDK" + ".getActivity()" + " is null");
            IT.onPluginRetCallback(401, new INTLResult(params.method_id_, 9999), params.seq_id_);
            return false;
        } else {
            // Only the application context is used, but it is reached through the current
            // activity, so a null activity fails the check above.
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
            // Any code other than SUCCESS fails the check, including states where Play services
            // are installed but need an update.
            if (code != ConnectionResult.SUCCESS) {
                INTLLog.e("[" + params.seq_id_ + "] GoogleApiAvailability error:" + code);
                INTLResult result = new INTLResult(params.method_id_, 9999);
                result.third_code_ = code;
                result.third_msg_ = "google api not available";
                IT.onPluginRetCallback(401, result, params.seq_id_);
                return false;
            }
        }
        return true;
    }

}
