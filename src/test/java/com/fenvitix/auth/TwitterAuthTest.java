/*
 * Robolectric tests of the Twitter channel in both of its login modes. With TWITTER_WEB_LOGIN_URL
 * set, login opens that URL as a screen with request code 141. sdkMode sets the consumer settings,
 * and with them login opens a screen with request code 140 instead. Each screen's result carries a
 * user id, a screen name, tk and ts, and on success these come back in channelInfo. The tests also
 * check failure-code mapping, a failure when the activity dies while a screen is pending, and
 * cookie clearing on logout, all through the game's last callbacks and the platform CookieManager.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import host.EngineCalls;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TwitterAuthTest extends PluginTestCase {
    static final String URL = "https://login.example.org/twitter";

    /**
     * The result extras a login screen gives back. tk and ts come back as oauth_token and
     * oauth_secret.
     */
    static Intent tokens(String token, String secret) {
        return new Intent().putExtra("user_id", "42").putExtra("screen_name", "player")
            .putExtra("tk", token).putExtra("ts", secret);
    }

    void sdkMode() throws Exception {
        config("TWITTER_CONSUMER_USE_SDK", "1");
        config("TWITTER_CONSUMER_KEY", "key");
        config("TWITTER_CONSUMER_SECRET", "secret");
    }

    @Test
    public void webLoginOpensTheConfiguredPageAndGivesItsTokens() throws Exception {
        // An empty web login URL makes login fail at once with flag 11.
        config("TWITTER_WEB_LOGIN_URL", "");
        intl("login {\"channel\":\"Twitter\"}");
        assertEquals(11, flag("onAuthorizedFailed"));

        config("TWITTER_WEB_LOGIN_URL", URL);
        // A stale cookie that the clearTwitterCookie option must remove before the screen opens.
        CookieManager.getInstance().setCookie("https://twitter.com", "auth_token=old");
        intl("login {\"channel\":\"Twitter\",\"extra\":{\"clearTwitterCookie\":true}}");
        assertNull(CookieManager.getInstance().getCookie("https://twitter.com"));
        Intent screen = screen(141);
        assertEquals(URL, screen.getDataString());
        result(screen, Activity.RESULT_OK, tokens("t1", "s1"));
        JSONObject success = last("onAuthorizedSuccess");
        assertEquals("Twitter", success.getString("channel"));
        assertEquals(9, success.getInt("channelId"));
        JSONObject info = new JSONObject(success.getString("channelInfo"));
        assertEquals("t1", info.getString("oauth_token"));
        assertEquals("s1", info.getString("oauth_secret"));
        // The clearTwitterCookie login option is echoed into channelInfo.
        assertEquals(true, info.getBoolean("clearTwitterCookie"));
    }

    @Test
    public void sdkLoginFailuresMapToTheirCodes() throws Exception {
        sdkMode();
        // Example: error code 0 maps to flag 2 with third code 1, while 5 keeps itself as the
        // third code with flag 9999.
        int[][] cases = {
            // error code given by the screen, flag, third code
            {1501, 1501, 1501}, {0, 2, 1}, {-2, 2, 1}, {5, 9999, 5}};
        for (int[] c : cases) {
            intl("login {\"channel\":\"Twitter\"}");
            result(screen(140), Activity.RESULT_CANCELED,
                new Intent().putExtra("error_code", c[0]).putExtra("error_msg", " x"));
            JSONObject failed = last("onAuthorizedFailed");
            assertEquals(c[1], failed.getInt("flag"));
            assertEquals(c[2], failed.getInt("thirdCode"));
            // The message is "Cancelled" followed by the screen's error_msg, here " x".
            assertEquals("Cancelled x", failed.getString("thirdMsg"));
        }

        intl("login {\"channel\":\"Twitter\"}");
        // An OK result with an empty secret still fails, with third code -1.
        result(screen(140), Activity.RESULT_OK, tokens("t1", ""));
        assertEquals(9999, flag("onAuthorizedFailed"));
        assertEquals(-1, last("onAuthorizedFailed").getInt("thirdCode"));

        intl("login {\"channel\":\"Twitter\"}");
        result(screen(140), Activity.RESULT_OK, tokens("t2", "s2"));
        assertEquals("t2", new JSONObject(last("onAuthorizedSuccess").getString("channelInfo")).getString("oauth_token"));
    }

    @Test
    public void anActivityDestroyedWithoutAResultFails() throws Exception {
        sdkMode();
        intl("login {\"channel\":\"Twitter\"}");
        screen(140);
        // Destroying the activity while the screen is pending must still give the game a failure.
        // settle follows, as it does in result(), before the check.
        controller.pause().stop().destroy();
        EngineCalls.settle();
        JSONObject failed = last("onAuthorizedFailed");
        assertEquals(2, failed.getInt("flag"));
        assertEquals("activity destroyed with out twitter callback", failed.getString("thirdMsg"));
    }

    @Test
    public void logoutClearsTheCookies() throws Exception {
        CookieManager.getInstance().setCookie("https://twitter.com", "auth_token=t1");
        // Logout clears the cookies even with no login before it.
        intl("logout {\"channel\":\"Twitter\"}");
        assertNull(CookieManager.getInstance().getCookie("https://twitter.com"));
    }
}
