// Stand-in for Play services' GoogleSignInOptions and its Builder, some members under the
// obfuscated names the Google sign-in caller uses (l: the games sign-in defaults; d(), f(), c():
// the requested scopes). There is no Google account service here, so the options only
// record what is requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions l = new GoogleSignInOptions(null, false);

    final String clientId;
    final boolean serverAuthCode;

    GoogleSignInOptions(String clientId, boolean serverAuthCode) {
        this.clientId = clientId;
        this.serverAuthCode = serverAuthCode;
    }

    public static final class Builder {
        private String clientId;
        private boolean serverAuthCode;

        public Builder(GoogleSignInOptions options) {
            clientId = options.clientId;
            serverAuthCode = options.serverAuthCode;
        }

        public Builder c() {
            return this;
        }

        public Builder d() {
            return this;
        }

        public Builder f() {
            return this;
        }

        /** Requests an id token for the server client id. */
        public Builder requestIdToken(String serverClientId) {
            clientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            clientId = serverClientId;
            serverAuthCode = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(clientId, serverAuthCode);
        }
    }
}
