// Stand-in for the INTL SDK's update result (com.fenvitix.api.update).
package com.fenvitix.api.update;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLUpdateResult extends INTLResult {
    public int action_type_;
    public long repo_id_;
    public int task_id_;

    public INTLUpdateResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        json.put("action_type", action_type_);
        json.put("repo_id", repo_id_);
        json.put("task_id", task_id_);
        return json;
    }
}
