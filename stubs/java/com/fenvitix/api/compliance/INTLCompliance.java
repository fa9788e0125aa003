// Stand-in for the INTL SDK's compliance API (com.fenvitix.api.compliance.INTLCompliance). The
// compliance backend is not here: it keeps what the player's requests set (region, birthday,
// statuses) and answers each request once through the observer with that state and whether its
// region is in the EEA.
package com.fenvitix.api.compliance;

import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class INTLCompliance {
    private static INTLComplianceObserver observer;
    /** The player's state as the requests set it. */
    public static final INTLComplianceResult state = new INTLComplianceResult();
    /** The EEA's countries by their numeric ISO 3166 codes, as the game gives regions. */
    static final List<String> EEA = Arrays.asList("040", "056", "100", "191", "196", "203", "208", "233", "246",
            "250", "276", "300", "348", "352", "372", "380", "428", "438", "440", "442", "470", "528", "578", "616",
            "620", "642", "703", "705", "724", "752");

    public static void setComplianceObserver(INTLComplianceObserver complianceObserver) {
        observer = complianceObserver;
    }

    /** Answers methodId with the state. */
    public static void notify(int methodId, int retCode, String msg) {
        INTLComplianceResult result = new INTLComplianceResult();
        synchronized (state) {
            result.adult_status_ = state.adult_status_;
            result.parent_certificate_status_ = state.parent_certificate_status_;
            result.eu_user_agree_status_ = state.eu_user_agree_status_;
            result.region_ = state.region_;
            result.is_eea_ = EEA.contains(state.region_);
            result.extra_json_ = state.extra_json_;
        }
        result.method_id_ = methodId;
        result.ret_code_ = retCode;
        result.ret_msg_ = msg;
        INTLLog.i("compliance " + methodId + " " + retCode + " " + result);
        if (observer != null) {
            observer.onComplianceResultNotify(result);
        }
    }

    public static boolean init(String gameId, String openId, String token, int channelId) {
        INTLLog.i("compliance init " + gameId + " " + openId + " " + channelId);
        return true;
    }

    public static boolean init() {
        INTLLog.i("compliance init");
        return true;
    }

    public static void queryIsEEA(String region) {
        state.region_ = region;
        notify(912, 0, "");
    }

    public static void queryStrategy(String region) {
        state.region_ = region;
        notify(913, 0, "");
    }

    public static void setUserInfo(String region, String birthday) {
        state.region_ = region;
        try {
            state.extra_json_ = new JSONObject().put("birthday", birthday).toString();
        } catch (JSONException e) {
            INTLLog.w(e.getMessage());
        }
        notify(914, 0, "");
    }

    public static void queryUserInfo() {
        notify(915, 0, "");
    }
}
