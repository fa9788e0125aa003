// Stand-in for the INTL SDK's share/message request (com.fenvitix.api.friend).
package com.fenvitix.api.friend;

public class INTLFriendReqInfo {
    public int type_;
    public String title_ = "";
    public String description_ = "";
    public String image_path_ = "";
    public String thumb_path_ = "";
    public String media_path_ = "";
    public String link_ = "";
    public String extra_json_ = "{}";
}
