// Stand-in for the INTL SDK's result of an optional repository's set-up (com.fenvitix.api.update).
package com.fenvitix.api.update;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLUpdateOptionalRepoInitResult extends INTLResult {
    public int action_type_;
    public long repo_id_;

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("action_type", action_type_);
        json.put("repo_id", repo_id_);
        return json;
    }
}
