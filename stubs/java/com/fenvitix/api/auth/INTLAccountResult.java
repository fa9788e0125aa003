// Stand-in for the INTL SDK's account result (com.fenvitix.api.auth).
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAccountResult extends INTLResult {
    public int channelid_;
    public String channel_ = "";
    public String seq_id_ = "";
    public String user_name_ = "";
    public String uid_ = "";
    public String token_ = "";
    public long expire_time_;
    public int is_register_;
    public int is_set_password_;
    public int is_receive_email_;
    public int can_bind_;
    public long verify_code_expire_time_;
    public boolean has_game_sacc_uid_;
    public boolean has_game_sacc_openid_;
    public boolean has_li_uid_;
    public boolean has_li_openid_;
    public boolean need_notify_;
    public String game_sacc_uid_ = "";
    public String game_sacc_openid_ = "";
    public String li_uid_ = "";
    public String li_openid_ = "";

    public INTLAccountResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("channelid", channelid_);
        json.put("channel", channel_);
        json.put("seq_id", seq_id_);
        json.put("user_name", user_name_);
        json.put("uid", uid_);
        json.put("is_register", is_register_);
        json.put("is_receive_email", is_receive_email_);
        json.put("can_bind", can_bind_);
        return json;
    }
}
