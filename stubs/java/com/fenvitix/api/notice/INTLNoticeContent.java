// Stand-in for the INTL SDK's notice content (com.fenvitix.api.notice).
package com.fenvitix.api.notice;

import java.util.ArrayList;
import java.util.List;

public class INTLNoticeContent {
    public int content_id_;
    public String app_content_id_ = "";
    public String title_ = "";
    public String content_ = "";
    public String lang_type_ = "";
    public long update_time_;
    public String extra_data_ = "";
    public List<INTLNoticePictureInfo> picture_list_ = new ArrayList<>();
}
