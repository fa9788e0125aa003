// Stand-in for the INTL SDK's tools (com.fenvitix.tools.IT): plug-in results to the observers,
// plug-in and log reports, JSON, sequence ids and installed-app checks.
package com.fenvitix.tools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IT {
    /** Seq ids of the sign-ins handed to a plug-in that have had no result yet. */
    public static final Set<String> pending = new HashSet<>();

    /**
     * A plug-in's result, sent where the core sends it: the hundreds of observerId pick the module
     * (1xx sign-in: 101 auth results, 105 logout, 106 a channel's sign-in; 4xx push: 401 results
     * of requests, 402 notifications) and the result's type the observer method.
     */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin result " + observerId + " : " + result);
        pending.remove(seqId);
        switch (observerId / 100) {
            case 1:
                INTLAuth.deliver(observerId, result);
                break;
            case 4:
                INTLPush.deliver(observerId, result);
                break;
            default:
                INTLLog.w("[ " + seqId + " ] no observer for " + observerId);
        }
    }

    public static void reportLog(String reportType, String seqId) {
        INTLLog.i("[ " + seqId + " ] report " + reportType);
    }

    public static void reportPlugin(String plugin, String version, String channel, String extVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin " + plugin + " " + version + " channel " + channel + " " + extVersion);
    }

    /** Whether the app is debuggable. */
    public static boolean isDebug() {
        Activity activity = INTLSDK.getActivity();
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The boolean under key in the JSON text; false when absent or unreadable. */
    public static boolean getJsonBoolean(String json, String key) {
        try {
            return new JSONObject(json).optBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isAppInstalledWithoutContext(String packageName) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null || packageName == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
