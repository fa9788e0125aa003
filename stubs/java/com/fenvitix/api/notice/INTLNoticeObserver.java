// Stand-in for the INTL SDK's notice observer (com.fenvitix.api.notice).
package com.fenvitix.api.notice;

public interface INTLNoticeObserver {
    void onLoadNoticeData(INTLNoticeResult result);
}
