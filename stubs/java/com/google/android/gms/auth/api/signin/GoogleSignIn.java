// Stand-in for Play services' GoogleSignIn. There is no Google account to give here: the sign-in
// screen's result decides. A result without an account, or with status 12501, is a cancel; another
// status is a failure; an account (its values in the bundle "googleSignInAccount") signs in and is
// kept as the last signed-in account until the client signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Map<String, ?> stored = store(context).getAll();
        if (stored.isEmpty()) {
            return null;
        }
        Bundle values = new Bundle();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            values.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new GoogleSignInAccount(values);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data != null ? data.getIntExtra("googleSignInStatus", 0) : SIGN_IN_CANCELLED;
        Bundle values = data != null ? data.getBundleExtra("googleSignInAccount") : null;
        if (status == 0 && values == null) {
            status = SIGN_IN_CANCELLED;
        }
        if (status != 0) {
            return Tasks.forException(new ApiException(new Status(status,
                status == SIGN_IN_CANCELLED ? "Sign in cancelled" : "Sign in failed")));
        }
        if (appContext != null) {
            SharedPreferences.Editor editor = store(appContext).edit();
            for (String key : values.keySet()) {
                editor.putString(key, values.getString(key));
            }
            editor.apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(values));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
