// Stand-in for the INTL SDK's notice API (com.fenvitix.api.notice.INTLNotice). The notice backend
// is not here: a load answers once with no notices.
package com.fenvitix.api.notice;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class INTLNotice {
    private static INTLNoticeObserver observer;

    public static void setNoticeObserver(INTLNoticeObserver noticeObserver) {
        observer = noticeObserver;
    }

    public static void loadNoticeData(String region, String langType, String extraJson) {
        INTLNoticeResult result = new INTLNoticeResult(1501, 0);
        result.seq_id_ = IT.createSequenceId();
        result.extra_json_ = extraJson;
        INTLLog.i("[ " + result.seq_id_ + " ] loadNoticeData region " + region + " lang " + langType);
        if (observer != null) {
            observer.onLoadNoticeData(result);
        }
    }
}
