// Stand-in for the INTL SDK's account profile (com.fenvitix.api.auth).
package com.fenvitix.api.auth;

public class INTLAccountProfile {
    public String user_name_ = "";
    public String birthday_ = "";
    public int is_receive_email_ = -1;
    public String region_ = "";
    public String lang_type_ = "";
    public String extra_json_ = "{}";
}
