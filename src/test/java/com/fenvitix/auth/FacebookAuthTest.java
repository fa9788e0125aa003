/*
 * Robolectric tests of the Facebook channel behind the game's INTL login and logout calls, with a
 * fixed app id set before each test. For a login, the test takes the started Facebook activity
 * intent and reads the permissions from its login request by reflection. It then feeds back a
 * result and checks the last onAuthorizedFailed payload. Further cases cover a login screen that
 * cannot be started and logout clearing the SDK's current access token.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FacebookAuthTest extends PluginTestCase {
    /**
     * The request code the login screen must be started with. screen() fails on any other code.
     */
    static final int LOGIN_REQUEST_CODE = 0xface;

    @Before
    public void setAppId() throws Exception {
        config("FACEBOOK_APP_ID", "1234567890");
    }

    /** The Facebook login screen the app opened, and the permissions it asks for. */
    Intent loginScreen(String... permissions) throws Exception {
        Intent screen = screen(LOGIN_REQUEST_CODE);
        assertEquals("com.facebook.FacebookActivity", screen.getComponent().getClassName());
        Object request = screen.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // getPermissions is not public on the request, so reflection with setAccessible reads it.
        // Comparing sets ignores order.
        Method asked = request.getClass().getDeclaredMethod("getPermissions");
        asked.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList(permissions)), asked.invoke(request));
        return screen;
    }

    @Test
    public void loginAsksForTheGivenOrDefaultPermissionsAndACancelFails() throws Exception {
        // The spaces around the comma-separated permissions are trimmed away, as the expected set
        // shows.
        intl("login {\"channel\":\"Facebook\",\"permissions\":\" user_friends , email \"}");
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        result(loginScreen("user_friends", "email"), Activity.RESULT_CANCELED, null);
        JSONObject failed = last("onAuthorizedFailed");
        assertEquals(2, failed.getInt("flag"));
        // Without handleErrorInternally, the failure's rawData carries an empty channel.
        assertEquals("", failed.getJSONObject("rawData").getString("channel"));

        // handleErrorInternally: the cancel comes as the channel's sign-in result.
        intl("login {\"channel\":\"Facebook\",\"extra\":{\"handleErrorInternally\":true}}");
        // With no permissions given, the screen asks for email and public_profile.
        result(loginScreen("email", "public_profile"), Activity.RESULT_CANCELED, null);
        failed = last("onAuthorizedFailed");
        assertEquals(2, failed.getInt("flag"));
        assertEquals("Facebook", failed.getJSONObject("rawData").getString("channel"));
        assertEquals(4, failed.getJSONObject("rawData").getInt("channelid"));
    }

    @Test
    public void aLoginScreenThatCannotStartFails() throws Exception {
        // Removing the activity from the shadow package manager makes starting the login screen
        // fail.
        shadowOf(activity.getPackageManager()).removeActivity(
            new ComponentName(activity, "com.facebook.FacebookActivity"));
        intl("login {\"channel\":\"Facebook\"}");
        JSONObject failed = last("onAuthorizedFailed");
        assertEquals(9999, failed.getInt("flag"));
        assertEquals(11, failed.getInt("thirdCode"));
    }

    @Test
    public void logoutForgetsTheAccessToken() throws Exception {
        intl("login {\"channel\":\"Facebook\"}");
        // A token is set after the login so that logout has one to clear.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1234567890", "u", null, null, null, null, null, null, null));
        intl("logout {\"channel\":\"Facebook\"}");
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
