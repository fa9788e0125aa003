// Stand-in for the INTL SDK's notice (com.fenvitix.api.notice).
package com.fenvitix.api.notice;

import java.util.ArrayList;
import java.util.List;

public class INTLNoticeInfo {
    public int notice_id_;
    public String app_id_ = "";
    public String app_notice_id_ = "";
    public int status_;
    public long start_time_;
    public long end_time_;
    public long update_time_;
    public String area_list_ = "";
    public String extra_data_ = "";
    public List<INTLNoticeContent> content_list_ = new ArrayList<>();
}
