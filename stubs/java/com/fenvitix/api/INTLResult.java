// Stand-in for the INTL SDK's INTLResult (com.fenvitix.api): the common fields of every result.
package com.fenvitix.api;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLResult {
    public int method_id_;
    public int ret_code_;
    public String ret_msg_ = "";
    public int third_code_;
    public String third_msg_ = "";
    public String extra_json_ = "{}";

    public INTLResult() {
    }

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
    }

    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        ret_code_ = retCode;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, "", thirdCode, thirdMsg);
    }

    public INTLResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        method_id_ = methodId;
        ret_code_ = retCode;
        ret_msg_ = retMsg;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    /** Reads the common fields from their JSON form (the one toJSONObject writes). */
    public INTLResult(JSONObject json) throws JSONException {
        method_id_ = json.getInt("method_id");
        ret_code_ = json.getInt("ret_code");
        ret_msg_ = json.optString("ret_msg", "");
        third_code_ = json.optInt("third_code", 0);
        third_msg_ = json.optString("third_msg", "");
        extra_json_ = json.optString("extra_json", "{}");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("method_id", method_id_);
        json.put("ret_code", ret_code_);
        json.put("ret_msg", ret_msg_);
        json.put("third_code", third_code_);
        json.put("third_msg", third_msg_);
        json.put("extra_json", extra_json_);
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        try {
            return toJSONString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
