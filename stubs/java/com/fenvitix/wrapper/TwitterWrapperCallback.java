// Stand-in for the INTL SDK's Twitter login callback (com.fenvitix.wrapper).
package com.fenvitix.wrapper;

public interface TwitterWrapperCallback {
    void onSuccess(TwitterWrapperSession session);

    void onFailure(int errorCode, String errorMsg);
}
