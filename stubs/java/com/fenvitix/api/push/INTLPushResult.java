// Stand-in for the INTL SDK's push result (com.fenvitix.api.push): one delivered notification.
package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPushResult extends INTLResult {
    public int type_;
    public String notification_ = "";

    public INTLPushResult(int retCode) {
        ret_code_ = retCode;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("type", type_);
        json.put("notification", notification_);
        return json;
    }
}
