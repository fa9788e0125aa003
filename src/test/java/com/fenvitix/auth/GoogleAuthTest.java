/*
 * Robolectric tests of the Google channel behind the INTL login, autoLogin and logout calls. Play
 * services are absent unless installPlayServices is called. With them, login opens a screen with
 * request code 9001, and result() feeds that screen's answer back. Outcomes are read from the
 * callbacks the game receives: onAuthorizedSuccess, onAuthorizedFailed and onBaseResult, through
 * their flag, thirdCode and methodId fields. Later steps within a test depend on the sign-in state
 * that GoogleSignIn keeps between calls, and on a timeout run on the main looper.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoogleAuthTest extends PluginTestCase {
    /**
     * A result intent carrying an account bundle under googleSignInAccount. A null idToken builds
     * an account without a token.
     */
    static Intent account(String idToken) {
        Bundle values = new Bundle();
        values.putString("idToken", idToken);
        values.putString("email", "player@example.org");
        return new Intent().putExtra("googleSignInAccount", values);
    }

    @Test
    public void loginWithoutPlayServicesFails() throws Exception {
        intl("login {\"channel\":\"Google\"}");
        JSONObject failed = last("onAuthorizedFailed");
        assertEquals(9999, failed.getInt("flag"));
        assertEquals(1, failed.getInt("thirdCode"));
        assertEquals("SERVICE_MISSING", failed.getString("thirdMsg"));
        // No screen is opened when the services check fails.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginFallsBackToTheSignInScreenWhoseCancelOrFailureFails() throws Exception {
        installPlayServices();
        intl("login {\"channel\":\"Google\"}");
        result(screen(9001), Activity.RESULT_CANCELED, null);
        JSONObject failed = last("onAuthorizedFailed");
        assertEquals(2, failed.getInt("flag"));
        assertEquals(12501, failed.getInt("thirdCode"));

        intl("login {\"channel\":\"Google\"}");
        // An OK result can still carry a failing status, and that status code becomes thirdCode.
        result(screen(9001), Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", 8));
        failed = last("onAuthorizedFailed");
        assertEquals(9999, failed.getInt("flag"));
        assertEquals(8, failed.getInt("thirdCode"));

        // An account without the id token that the settings ask for.
        intl("login {\"channel\":\"Google\"}");
        result(screen(9001), Activity.RESULT_OK, account(null));
        assertEquals(13, flag("onAuthorizedFailed"));
    }

    @Test
    public void loginAutoLoginAndLogoutWithTheAccountTheScreenGave() throws Exception {
        // The configured client key comes back as app_id in channelInfo.
        config("GOOGLE_CLIENT_KEY_ANDROID", "client-1");
        installPlayServices();
        intl("login {\"channel\":\"Google\"}");
        result(screen(9001), Activity.RESULT_OK, account("id-1"));
        JSONObject success = last("onAuthorizedSuccess");
        assertEquals("Google", success.getString("channel"));
        JSONObject info = new JSONObject(success.getString("channelInfo"));
        assertEquals("id-1", info.getString("id_token"));
        assertEquals("client-1", info.getString("app_id"));
        // Signed in before: no screen.
        intl("login {\"channel\":\"Google\"}");
        // The second login reuses the signed-in account, so success is sent again without any
        // screen being started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, sent("onAuthorizedSuccess").size());

        // autoLogin reports the stored account's token with methodId 101.
        intl("autoLogin");
        success = last("onAuthorizedSuccess");
        assertEquals(101, success.getInt("methodId"));
        assertEquals("id-1", new JSONObject(success.getString("channelInfo")).getString("id_token"));

        intl("logout {\"channel\":\"Google\"}");
        assertEquals(0, flag("onBaseResult"));
        // Logout answers through onBaseResult, not the authorization callbacks.
        assertEquals(107, last("onBaseResult").getInt("methodId"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // Again, with no account signed in.
        intl("logout {\"channel\":\"Google\"}");
        assertEquals(2, sent("onBaseResult").size());
        assertEquals(0, flag("onBaseResult"));

        // After a logout, a failed login still reaches the game as a failed sign-in.
        intl("login {\"channel\":\"Google\"}");
        result(screen(9001), Activity.RESULT_CANCELED, null);
        assertEquals(2, flag("onAuthorizedFailed"));
    }

    @Test
    public void aSignInScreenLeftUnansweredFailsAfterItsTime() throws Exception {
        installPlayServices();
        intl("login {\"channel\":\"Google\"}");
        screen(9001);
        assertNull(last("onAuthorizedFailed"));
        // Advancing the main looper by 45 seconds fires the timeout of the unanswered screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(9999, flag("onAuthorizedFailed"));

        // Answered in time: no second answer.
        intl("login {\"channel\":\"Google\"}");
        result(screen(9001), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // An answered screen must not also time out. The count stays at two: the earlier timeout
        // failure and this cancel.
        assertEquals(2, sent("onAuthorizedFailed").size());
    }
}
