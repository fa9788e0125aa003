// Stand-in for the INTL core's plug-in host (com.fenvitix.core): creates the project's plug-in of
// a channel once per SDK activity (sign-in: Google, Facebook, Twitter; push: Firebase), runs the
// requests INTLAuth and INTLPush hand it (a sign-in with no result within the plug-in's
// getAuthOverTime() seconds fails), and passes the activity's results and its destroy to the
// plug-ins' lifecycle observers.
package com.fenvitix.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.auth.FacebookAuth;
import com.fenvitix.auth.GoogleAuth;
import com.fenvitix.auth.TwitterAuth;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.push.FirebasePush;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static final IActivityEventHandler[] observers = {
        new GoogleLifeCycleObserver(), new FacebookLifeCycleObserver(), new TwitterLifeCycleObserver()};
    private static final Map<String, Object> plugins = new HashMap<>();
    private static Activity pluginsActivity;

    private static Object plugin(String channel, String seqId) {
        if (INTLSDK.getActivity() != pluginsActivity) {
            plugins.clear();
            pluginsActivity = INTLSDK.getActivity();
        }
        Object plugin = plugins.get(channel);
        if (plugin == null) {
            if ("Google".equals(channel)) {
                plugin = new GoogleAuth(seqId);
            } else if ("Facebook".equals(channel)) {
                plugin = new FacebookAuth(seqId);
            } else if ("Twitter".equals(channel)) {
                plugin = new TwitterAuth(seqId);
            } else if ("Firebase".equals(channel)) {
                plugin = new FirebasePush();
            } else {
                return null;
            }
            plugins.put(channel, plugin);
        }
        return plugin;
    }

    /** Runs a sign-in request (op login, bind, autoLogin or logout); false where no plug-in serves it. */
    public static boolean auth(String channel, INTLBaseParams params, String op, String permission) {
        Object plugin = plugin(channel, params.seq_id_);
        if (!(plugin instanceof AuthInterface)) {
            return false;
        }
        AuthInterface auth = (AuthInterface) plugin;
        if (op.equals("autoLogin")) {
            if (!(auth instanceof AutoLoginInterface)) {
                return false;
            }
            ((AutoLoginInterface) auth).autoLogin(params, "");
        } else if (op.equals("logout")) {
            auth.logout(params);
        } else {
            int seconds = auth.getAuthOverTime();
            IT.pending.add(params.seq_id_);
            auth.login(params, permission);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (IT.pending.contains(params.seq_id_)) {
                        IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 9999, 0,
                                "no result within " + seconds + " s"), params.seq_id_);
                    }
                }
            }, seconds * 1000L);
        }
        return true;
    }

    /** Runs a push request (op as INTLPush names it); false where no plug-in serves it. */
    public static boolean push(String channel, INTLBaseParams params, String op, Object arg) {
        Object plugin = plugin(channel, params.seq_id_);
        if (!(plugin instanceof PushInterface)) {
            return false;
        }
        PushInterface push = (PushInterface) plugin;
        switch (op) {
            case "registerPush":
                push.registerPush(params, (String) arg);
                break;
            case "unregisterPush":
                push.unregisterPush(params);
                break;
            case "setTag":
                push.setTag(params, (String) arg);
                break;
            case "deleteTag":
                push.deleteTag(params, (String) arg);
                break;
            case "addLocalNotification":
                push.addLocalNotification(params, (INTLLocalNotification) arg);
                break;
            default:
                push.clearLocalNotifications(params);
        }
        return true;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityEventHandler observer : observers) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        for (IActivityEventHandler observer : observers) {
            observer.onDestroy();
        }
    }
}
