package com.centauri.oversea.api;

import android.app.Activity;
import android.util.Log;

import com.centauri.oversea.api.request.CTIBaseRequest;
import com.centauri.oversea.business.pay.CTIResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing SDK's API. There is no store and no billing backend here: every call
 * answers once, at once, from its request. Settings (IDC, env, log, UI level) are kept and logged.
 * A payment is never made: pay answers that login is needed when no init was made for the payer,
 * else that the user did not pay.
 */
public class CTIPayAPI {
    private static final String TAG = "CTIPayAPI";
    /** The pay result code of a payment the user did not make. */
    public static final int PAY_RESULT_NOT_PAID = 2;

    /** Answers init and re-provide. */
    public interface ResultCallback {
        void onResult(int code, String msg);
    }

    /** Answers the product and intro-price queries with JSON text. */
    public interface InfoCallback {
        void onResult(String result);
    }

    private static final CTIPayAPI instance = new CTIPayAPI();

    private String idc;
    private String idcInfo;
    private String env;
    private boolean logEnable;
    private int uiLevel;
    private String openId;

    public static CTIPayAPI singleton() {
        return instance;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
        Log.i(TAG, "log enable: " + enable);
    }

    public void setReleaseIDC(String idc) {
        setReleaseIDC(idc, null);
    }

    public void setReleaseIDC(String idc, String idcInfo) {
        this.idc = idc;
        this.idcInfo = idcInfo;
        Log.i(TAG, "IDC: " + idc + " " + idcInfo);
    }

    public void setEnv(String env) {
        this.env = env;
        Log.i(TAG, "env: " + env);
    }

    public void showCentauriUI(int level) {
        uiLevel = level;
        Log.i(TAG, "UI level: " + level);
    }

    public void init(Activity activity, CTIBaseRequest request, ResultCallback callback) {
        openId = request.openId;
        callback.onResult(0, "init offerId " + request.offerId + " openId " + request.openId + " env " + env
                + " IDC " + idc + (idcInfo != null ? " " + idcInfo : "") + " log " + logEnable);
    }

    public void reProvide(ResultCallback callback) {
        callback.onResult(0, "nothing to re-provide");
    }

    public void pay(Activity activity, CTIBaseRequest request, ICTICallBack callback) {
        Log.i(TAG, "pay " + request.mpInfo.productid + " for " + request.openId + " (not paid)");
        if (openId == null || !openId.equals(request.openId)) {
            callback.CentauriPayNeedLogin();
            return;
        }
        callback.CentauriPayCallBack(new CTIResponse(PAY_RESULT_NOT_PAID, "user did not pay", request.reserv,
                request.mpInfo.productid, ""));
    }

    public void getProductInfo(String channel, HashMap<String, String> productList, InfoCallback callback) {
        callback.onResult(products("productInfo", channel, productList));
    }

    public void getIntroPriceInfo(String channel, HashMap<String, String> productList, InfoCallback callback) {
        callback.onResult(products("introPriceInfo", channel, productList));
    }

    public void net(String reqType, ICTINetCallBack callback) {
        callback.CentauriNetFinish(reqType, "{}");
    }

    /** The requested products as they were asked for: no store gives prices here. */
    private static String products(String name, String channel, Map<String, String> productList) {
        try {
            var list = new JSONArray();
            for (var product : productList.entrySet()) {
                list.put(new JSONObject().put("productId", product.getKey()).put("type", product.getValue()));
            }
            return new JSONObject().put("ret", 0).put("channel", channel).put(name, list).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
