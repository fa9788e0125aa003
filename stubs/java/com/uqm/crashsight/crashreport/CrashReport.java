/*
 * Keeps what the app sets and writes each crash or posted exception to the Android log, but unlike
 * the real crash-report SDK it sends nothing to any server.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-report SDK. Nothing is uploaded: what the app gives is kept and logged.
 * A crash (an uncaught exception, once initCrashReport has run) or a posted exception is handled
 * by logging it with the user data and what the strategy's crash callback adds; a posted
 * exception skips the callback when the strategy closes the error callback.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    private static String serverUrl;
    private static String appId;
    private static UserStrategy strategy;
    private static String userId;
    private static int sceneTag;
    private static final Map<String, String> userData = new HashMap<>();
    private static boolean handlerSet;

    /** What the app adds to a crash report while it is handled. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int type, String errMsgType, String errMsg, String stackTrace) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int type, String errMsgType, String errMsg, String stackTrace) {
            return null;
        }
    }

    public static class UserStrategy {
        private boolean closeErrorCallback;
        private CrashHandleCallback crashHandleCallback;

        /**
         * The context is ignored in this stub.
         */
        public UserStrategy(Context context) {
        }

        public void setCloseErrorCallback(boolean close) {
            closeErrorCallback = close;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }
    }

    /**
     * The address is only stored and printed in the init log, and no report is ever sent to it.
     */
    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
        Log.i(TAG, "server url: " + url);
    }

    public static synchronized void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
        Log.i(TAG, "init app id " + id + " debug " + isDebug + " server " + serverUrl
                + (userStrategy != null ? " with crash callback" : ""));
        if (!handlerSet) {
            handlerSet = true;
            var previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                handle(0, e.getClass().getName(), String.valueOf(e.getMessage()), Log.getStackTraceString(e), null, true);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
        Log.i(TAG, "user data " + key + " = " + value);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public static synchronized void setUserSceneTag(int tag) {
        sceneTag = tag;
        Log.i(TAG, "scene tag " + tag);
    }

    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        handle(category, errorType, errorMsg, stack, extraInfo, false);
    }

    private static synchronized void handle(int type, String errorType, String errorMsg, String stack,
                                            Map<String, String> extraInfo, boolean crash) {
        var report = new StringBuilder(crash ? "crash" : "exception").append(" category ").append(type)
                .append(" app ").append(appId).append(" user ").append(userId).append(" scene ").append(sceneTag)
                .append(" data ").append(userData).append(": ").append(errorType).append(": ").append(errorMsg);
        if (extraInfo != null) {
            report.append(" extra ").append(extraInfo);
        }
        if (strategy != null && strategy.crashHandleCallback != null && (crash || !strategy.closeErrorCallback)) {
            report.append(" callback ").append(strategy.crashHandleCallback.onCrashHandleStart(type, errorType, errorMsg, stack));
            // The extra bytes are only counted in the log line and then dropped, not attached to
            // any uploaded report.
            var data = strategy.crashHandleCallback.onCrashHandleStart2GetExtraDatas(type, errorType, errorMsg, stack);
            report.append(" extra data ").append(data != null ? data.length + " bytes" : "none");
        }
        Log.e(TAG, report.append('\n').append(stack).toString());
    }
}
