// Stand-in for the INTL SDK's sign-in result (com.fenvitix.api.auth).
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthResult extends INTLResult {
    public String openid_ = "";
    public String token_ = "";
    public long token_expire_time_;
    public String user_name_ = "";
    public int gender_;
    public String birthday_ = "";
    public String picture_url_ = "";
    public int channelid_;
    public String channel_ = "";
    public String channel_info_ = "{}";
    public String reg_channel_dis_ = "";
    public String confirm_code_ = "";
    public String pf_ = "";
    public String pf_key_ = "";
    public boolean first_login_;
    public boolean real_name_auth_;
    public String bind_list_ = "";
    public int del_li_account_status_;

    public INTLAuthResult() {
    }

    public INTLAuthResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, retMsg, thirdCode, thirdMsg);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("openid", openid_);
        json.put("token", token_);
        json.put("token_expire_time", token_expire_time_);
        json.put("user_name", user_name_);
        json.put("gender", gender_);
        json.put("birthday", birthday_);
        json.put("picture_url", picture_url_);
        json.put("channelid", channelid_);
        json.put("channel", channel_);
        json.put("channel_info", channel_info_);
        json.put("reg_channel_dis", reg_channel_dis_);
        json.put("confirm_code", confirm_code_);
        json.put("pf", pf_);
        json.put("pf_key", pf_key_);
        json.put("first_login", first_login_);
        json.put("real_name_auth", real_name_auth_);
        json.put("bind_list", bind_list_);
        json.put("del_li_account_status", del_li_account_status_);
        return json;
    }
}
