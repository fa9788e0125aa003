// Stand-in for the INTL SDK's plug-in sign-in result (com.fenvitix.api.auth): what a sign-in
// channel hands the core (its channel and the channel's own data).
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLAuthPluginResult extends INTLResult {
    public String channel_ = "";
    public int channelid_;
    public String plugin_data_ = "{}";

    public INTLAuthPluginResult(int methodId) {
        super(methodId, 0);
    }

    public INTLAuthPluginResult(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("channel", channel_);
        json.put("channelid", channelid_);
        json.put("plugin_data", plugin_data_);
        return json;
    }
}
