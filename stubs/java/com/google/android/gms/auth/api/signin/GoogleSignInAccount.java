// Stand-in for Play services' GoogleSignInAccount, under the obfuscated names the Google sign-in
// caller uses (A2(): id token, D2(): server auth code, v2(): email). Its values are the ones the
// sign-in screen returned in its result.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle values;

    GoogleSignInAccount(Bundle values) {
        this.values = values;
    }

    public String A2() {
        return values.getString("idToken");
    }

    public String D2() {
        return values.getString("serverAuthCode");
    }

    public String getDisplayName() {
        return values.getString("displayName");
    }

    public String v2() {
        return values.getString("email");
    }
}
