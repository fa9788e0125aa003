// Stand-in for the INTL SDK's Twitter session (com.fenvitix.wrapper): the user and the tokens the
// login screen returned.
package com.fenvitix.wrapper;

public class TwitterWrapperSession {
    private final String userId;
    private final String userName;
    private final String authToken;
    private final String authTokenSecret;

    TwitterWrapperSession(String userId, String userName, String authToken, String authTokenSecret) {
        this.userId = userId;
        this.userName = userName;
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }
}
