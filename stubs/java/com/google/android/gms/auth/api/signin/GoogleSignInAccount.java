// Stand-in for Play services' GoogleSignInAccount: its values are the ones the sign-in screen
// returned in its result.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle values;

    GoogleSignInAccount(Bundle values) {
        this.values = values;
    }

    public String getIdToken() {
        return values.getString("idToken");
    }

    public String getServerAuthCode() {
        return values.getString("serverAuthCode");
    }

    public String getDisplayName() {
        return values.getString("displayName");
    }

    public String getEmail() {
        return values.getString("email");
    }
}
