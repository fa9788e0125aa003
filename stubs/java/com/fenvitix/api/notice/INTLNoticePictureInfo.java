// Stand-in for the INTL SDK's notice picture (com.fenvitix.api.notice).
package com.fenvitix.api.notice;

public class INTLNoticePictureInfo {
    public String url_ = "";
    public String hash_ = "";
    public String redirect_url_ = "";
}
