// Stand-in for the INTL SDK's Twitter wrapper (com.fenvitix.wrapper.TwitterWrapper). There is no
// Twitter service here: login opens the login screen for a result (SDK mode: the OAuth
// authorize page, request code 140, after initialize took a consumer key and secret; web mode:
// the configured login page, request code 141), and the result the host delivers decides: OK
// gives the session of its extras "user_id", "screen_name", "tk" and "ts", anything else a
// failure with its extras "error_code" (0, a cancel, when absent) and "error_msg".
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

public class TwitterWrapper {
    public static final int SDK_REQUEST_CODE = 140;
    public static final int WEB_REQUEST_CODE = 141;
    private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

    private static boolean initialized;
    private static TwitterWrapperCallback pendingCallback;

    public static boolean initialize(Activity activity, String consumerKey, String consumerSecret, boolean debug) {
        initialized = !TextUtils.isEmpty(consumerKey) && !TextUtils.isEmpty(consumerSecret);
        return initialized;
    }

    public static int getRequestCode(boolean useSDK) {
        return useSDK ? SDK_REQUEST_CODE : WEB_REQUEST_CODE;
    }

    public static void login(boolean useSDK, Activity activity, String url, TwitterWrapperCallback callback) {
        if (useSDK && !initialized) {
            callback.onFailure(-1, "Twitter SDK is not initialized");
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(useSDK ? AUTHORIZE_URL : url));
        activity.startActivityForResult(intent, getRequestCode(useSDK));
    }

    /** Only a result that carries an intent answers the pending login. */
    public static void onActivityResult(boolean useSDK, int requestCode, int resultCode, Intent data) {
        TwitterWrapperCallback callback = pendingCallback;
        if (callback == null || data == null || requestCode != getRequestCode(useSDK)) {
            return;
        }
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK) {
            TwitterWrapperSession session = new TwitterWrapperSession(data.getStringExtra("user_id"),
                data.getStringExtra("screen_name"), data.getStringExtra("tk"), data.getStringExtra("ts"));
            callback.onSuccess(session);
        } else {
            String errorMsg = data.getStringExtra("error_msg");
            callback.onFailure(data.getIntExtra("error_code", 0), errorMsg != null ? errorMsg : "");
        }
    }

    /** Drops the pending login without answering it. */
    public static void cancelAuthorize(boolean useSDK) {
        pendingCallback = null;
    }

    /** Forgets the login's cookies. */
    public static void logout(Context context, boolean useSDK) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
