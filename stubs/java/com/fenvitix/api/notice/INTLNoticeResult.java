// Stand-in for the INTL SDK's notice result (com.fenvitix.api.notice).
package com.fenvitix.api.notice;

import com.fenvitix.api.INTLResult;

import java.util.ArrayList;
import java.util.List;

public class INTLNoticeResult extends INTLResult {
    public String seq_id_ = "";
    public List<INTLNoticeInfo> noticeinfo_list_ = new ArrayList<>();

    public INTLNoticeResult(int methodId, int retCode) {
        super(methodId, retCode);
    }
}
