/*
 * Bridges the Centauri payment API (CTIPayAPI) to JSON-driven calls. Public entry points take a
 * JSONObject, hop onto the main activity's UI thread and hand off to private workers. The workers
 * fill in defaults, check required keys, build the SDK request and report every outcome through
 * GUCommon.cmnCallback under an event name fixed per operation. onCreate configures IDC,
 * environment and logging from GUCommon config and stores the offerId default; a pay call made
 * before it carries a null offerId unless its JSON supplies one. setReleaseIDC and showCentauriUI
 * differ from the rest: they return silently on bad input, with no callback.
 */
package net.cyrinex.gusdk;

import android.os.Bundle;
import android.util.Log;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.ICTICallBack;
import com.centauri.oversea.api.ICTINetCallBack;
import com.centauri.oversea.api.request.CTIBaseRequest;
import com.centauri.oversea.api.request.CTIGameRequest;
import com.centauri.oversea.api.request.CTIGoodsRequest;
import com.centauri.oversea.api.request.CTIMonthRequest;
import com.centauri.oversea.business.pay.CTIResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CentauriWrapper implements ApiModuleInterface {
    /**
     * Default offer id, read from config in initCentauri. Each pay worker uses it only when its
     * JSON has no "offerId" key, and it is null until onCreate runs.
     */
    String offerId;

    /**
     * Runs on the UI thread through getIntroPriceInfo. Turns "productList" into a SKU map with
     * getSku, asks the SDK for introductory prices on the channel (default "gwallet"), and reports
     * the result under onIntroPriceInfo.
     */
    private void queryIntroPrice(JSONObject jsonParams) {
        var channel = jsonParams.optString("channel", "gwallet");
        var productList = getSku(jsonParams.optJSONObject("productList"));
        // This branch is taken only when "productList" is missing or is not a JSON object. An
        // empty object yields an empty map and is still sent to the SDK.
        if (productList == null) {
            try {
                var jsonCallback = new JSONObject();
                // Uses the same -10001 and "param error" pair that the pay workers send for
                // missing keys.
                jsonCallback.put("flag", -10001);
                jsonCallback.put("msg", "param error");
                GUCommon.cmnCallback("onIntroPriceInfo", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        CTIPayAPI.singleton().getIntroPriceInfo(channel, productList, result -> {
            try {
                var jsonCallback = new JSONObject(result);
                // The SDK's "ret" is renamed to "flag" so this event uses the same key as the pay
                // callbacks. For example, {"ret":0,"items":[...]} is reported as
                // {"items":[...],"flag":0}, and a result with no "ret" gets flag -1. If result is
                // not JSON object text, the exception is caught and no callback is sent.
                var flag = jsonCallback.optInt("ret", -1);
                jsonCallback.remove("ret");
                jsonCallback.put("flag", flag);
                GUCommon.cmnCallback("onIntroPriceInfo", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Issues an SDK network request of type reqType (default "mp") and reports its three outcomes.
     * On error, flag is the SDK's code; on finish and on stop, flag is 0. Stop goes out under its
     * own event, onMarketingInfoNetStop, so a listener on onMarketingInfo alone never sees it.
     */
    private void queryMarketingInfo(JSONObject jsonParams) {
        var reqType = jsonParams.optString("reqType", "mp");
        CTIPayAPI.singleton().net(reqType, new ICTINetCallBack() {
            @Override
            public void CentauriNetError(String type, int code, String msg) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", code);
                    jsonCallback.put("type", type);
                    jsonCallback.put("msg", msg);
                    GUCommon.cmnCallback("onMarketingInfo", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void CentauriNetFinish(String type, String data) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", 0);
                    jsonCallback.put("type", type);
                    // If data is not JSON object text, the whole finish callback is dropped, not
                    // just "data".
                    jsonCallback.put("data", new JSONObject(data));
                    GUCommon.cmnCallback("onMarketingInfo", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void CentauriNetStop(String type) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", 0);
                    jsonCallback.put("type", type);
                    GUCommon.cmnCallback("onMarketingInfoNetStop", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as queryIntroPrice, but it calls getProductInfo and reports under onProductInfo.
     * The null-map check and the ret-to-flag rename, with its -1 default, behave identically.
     */
    private void queryProductInfo(JSONObject jsonParams) {
        var channel = jsonParams.optString("channel", "gwallet");
        var productList = getSku(jsonParams.optJSONObject("productList"));
        if (productList == null) {
            try {
                var jsonCallback = new JSONObject();
                jsonCallback.put("flag", -10001);
                jsonCallback.put("msg", "param error");
                GUCommon.cmnCallback("onProductInfo", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        CTIPayAPI.singleton().getProductInfo(channel, productList, result -> {
            try {
                var jsonCallback = new JSONObject(result);
                var flag = jsonCallback.optInt("ret", -1);
                jsonCallback.remove("ret");
                jsonCallback.put("flag", flag);
                GUCommon.cmnCallback("onProductInfo", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds and launches a one-off goods purchase. Only pf, openId and iapProductId are required,
     * and every other field has a default. goodsZoneId falls back to the resolved zoneId, and
     * offerId falls back to the field set by initCentauri.
     */
    private void startGoodsPay(JSONObject jsonParams) {
        var openKey = jsonParams.optString("openKey", "openKey");
        var sessionId = jsonParams.optString("sessionId", "hy_gameid");
        var sessionType = jsonParams.optString("sessionType", "st_dummy");
        var zoneId = jsonParams.optString("zoneId", "1");
        // Example: JSON {"zoneId":"7"} with no goodsZoneId gives both values "7"; with neither key
        // present, both are "1".
        var goodsZoneId = jsonParams.optString("goodsZoneId", zoneId);
        var pf = jsonParams.optString("pf", null);
        var pfKey = jsonParams.optString("pfKey", "pfKey");
        var offerId = jsonParams.optString("offerId", this.offerId);
        var openId = jsonParams.optString("openId", null);
        var payChannel = jsonParams.optString("payChannel", "gwallet");
        var iapProductId = jsonParams.optString("iapProductId", null);
        var country = jsonParams.optString("country", "US");
        var currencyType = jsonParams.optString("currencyType", "USD");
        var reserv = jsonParams.optString("reserv", "");
        var tokenUrl = jsonParams.optString("tokenUrl", "");
        // If any required key is missing, the worker reports flag -10001 on onPayGoodResult and
        // never calls the SDK.
        if (pf == null || openId == null || iapProductId == null) {
            try {
                var jsonCallback = new JSONObject();
                jsonCallback.put("flag", -10001);
                jsonCallback.put("msg", "param error");
                GUCommon.cmnCallback("onPayGoodResult", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        var goodsReq = new CTIGoodsRequest();
        goodsReq.openKey = openKey;
        goodsReq.sessionId = sessionId;
        goodsReq.sessionType = sessionType;
        goodsReq.zoneId = zoneId;
        goodsReq.goodsZoneId = goodsZoneId;
        goodsReq.pf = pf;
        goodsReq.pfKey = pfKey;
        goodsReq.offerId = offerId;
        goodsReq.openId = openId;
        goodsReq.mpInfo.payChannel = payChannel;
        goodsReq.mpInfo.productid = iapProductId;
        goodsReq.country = country;
        goodsReq.currency_type = currencyType;
        goodsReq.reserv = reserv;
        goodsReq.goodsTokenUrl = tokenUrl;
        // pay is given the main activity. Both the SDK result and the need-login case are reported
        // on onPayGoodResult, so callers tell them apart by flag: the SDK's result code, or -10000
        // with "Need Login".
        CTIPayAPI.singleton().pay(GUCommon.getMainActivity(), goodsReq, new ICTICallBack() {
            @Override
            public void CentauriPayCallBack(CTIResponse response) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", response.getResultCode());
                    jsonCallback.put("msg", response.getResultMsg());
                    jsonCallback.put("appExtends", response.getAPPExtends());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("innerCode", response.getInnerCode());
                    GUCommon.cmnCallback("onPayGoodResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void CentauriPayNeedLogin() {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", -10000);
                    jsonCallback.put("msg", "Need Login");
                    GUCommon.cmnCallback("onPayGoodResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Subscription variant of startGoodsPay, with the same defaults and identity fields. It adds
     * serviceCode and serviceName as required keys, plus autoPay (default false) and serviceType
     * (default 1). Results and errors go to onPaySubscriptionResult.
     */
    private void startSubscriptionPay(JSONObject jsonParams) {
        var openKey = jsonParams.optString("openKey", "openKey");
        var sessionId = jsonParams.optString("sessionId", "hy_gameid");
        var sessionType = jsonParams.optString("sessionType", "st_dummy");
        var zoneId = jsonParams.optString("zoneId", "1");
        var goodsZoneId = jsonParams.optString("goodsZoneId", zoneId);
        var pf = jsonParams.optString("pf", null);
        var pfKey = jsonParams.optString("pfKey", "pfKey");
        var offerId = jsonParams.optString("offerId", this.offerId);
        var openId = jsonParams.optString("openId", null);
        var payChannel = jsonParams.optString("payChannel", "gwallet");
        var iapProductId = jsonParams.optString("iapProductId", null);
        var country = jsonParams.optString("country", "US");
        var currencyType = jsonParams.optString("currencyType", "USD");
        var reserv = jsonParams.optString("reserv", "");
        var serviceCode = jsonParams.optString("serviceCode", null);
        var serviceName = jsonParams.optString("serviceName", null);
        var autoPay = jsonParams.optBoolean("autoPay", false);
        var serviceType = jsonParams.optInt("serviceType", 1);
        // A null in any of these five values stops the call here with -10001. autoPay and
        // serviceType cannot trigger this check because they always have a default.
        if (pf == null || openId == null || iapProductId == null || serviceCode == null || serviceName == null) {
            try {
                var jsonCallback = new JSONObject();
                jsonCallback.put("flag", -10001);
                jsonCallback.put("msg", "param error");
                GUCommon.cmnCallback("onPaySubscriptionResult", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        var monthReq = new CTIMonthRequest();
        monthReq.openKey = openKey;
        monthReq.sessionId = sessionId;
        monthReq.sessionType = sessionType;
        monthReq.zoneId = zoneId;
        monthReq.goodsZoneId = goodsZoneId;
        monthReq.pf = pf;
        monthReq.pfKey = pfKey;
        monthReq.offerId = offerId;
        monthReq.openId = openId;
        monthReq.mpInfo.payChannel = payChannel;
        monthReq.mpInfo.productid = iapProductId;
        monthReq.country = country;
        monthReq.currency_type = currencyType;
        monthReq.reserv = reserv;
        monthReq.serviceCode = serviceCode;
        monthReq.serviceName = serviceName;
        monthReq.serviceType = serviceType;
        monthReq.autoPay = autoPay;
        // Uses the same callback shape as goods payments: the SDK result code as flag, or -10000
        // when login is needed.
        CTIPayAPI.singleton().pay(GUCommon.getMainActivity(), monthReq, new ICTICallBack() {
            @Override
            public void CentauriPayCallBack(CTIResponse response) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", response.getResultCode());
                    jsonCallback.put("msg", response.getResultMsg());
                    jsonCallback.put("appExtends", response.getAPPExtends());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("innerCode", response.getInnerCode());
                    GUCommon.cmnCallback("onPaySubscriptionResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void CentauriPayNeedLogin() {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", -10000);
                    jsonCallback.put("msg", "Need Login");
                    GUCommon.cmnCallback("onPaySubscriptionResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Game-currency recharge. It takes the same inputs and checks as startGoodsPay, but builds a
     * CTIGameRequest, never reads "tokenUrl", and reports under onRechargeResult.
     */
    private void startRecharge(JSONObject jsonParams) {

        var openKey = jsonParams.optString("openKey", "openKey");
        var sessionId = jsonParams.optString("sessionId", "hy_gameid");
        var sessionType = jsonParams.optString("sessionType", "st_dummy");
        var zoneId = jsonParams.optString("zoneId", "1");
        var goodsZoneId = jsonParams.optString("goodsZoneId", zoneId);
        var pf = jsonParams.optString("pf", null);
        var pfKey = jsonParams.optString("pfKey", "pfKey");
        var offerId = jsonParams.optString("offerId", this.offerId);
        var openId = jsonParams.optString("openId", null);
        var payChannel = jsonParams.optString("payChannel", "gwallet");
        var iapProductId = jsonParams.optString("iapProductId", null);
        var country = jsonParams.optString("country", "US");
        var currencyType = jsonParams.optString("currencyType", "USD");
        var reserv = jsonParams.optString("reserv", "");
        if (pf == null || openId == null || iapProductId == null) {
            try {
                var jsonCallback = new JSONObject();
                jsonCallback.put("flag", -10001);
                jsonCallback.put("msg", "param error");
                GUCommon.cmnCallback("onRechargeResult", jsonCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        CTIBaseRequest gameReq = new CTIGameRequest();
        gameReq.openKey = openKey;
        gameReq.sessionId = sessionId;
        gameReq.sessionType = sessionType;
        gameReq.zoneId = zoneId;
        gameReq.goodsZoneId = goodsZoneId;
        gameReq.pf = pf;
        gameReq.pfKey = pfKey;
        gameReq.offerId = offerId;
        gameReq.openId = openId;
        gameReq.mpInfo.payChannel = payChannel;
        gameReq.mpInfo.productid = iapProductId;
        gameReq.country = country;
        gameReq.currency_type = currencyType;
        gameReq.reserv = reserv;
        CTIPayAPI.singleton().pay(GUCommon.getMainActivity(), gameReq, new ICTICallBack() {
            @Override
            public void CentauriPayCallBack(CTIResponse response) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", response.getResultCode());
                    jsonCallback.put("msg", response.getResultMsg());
                    jsonCallback.put("appExtends", response.getAPPExtends());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("extra", response.getExtra());
                    jsonCallback.put("innerCode", response.getInnerCode());
                    GUCommon.cmnCallback("onRechargeResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void CentauriPayNeedLogin() {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("flag", -10000);
                    jsonCallback.put("msg", "Need Login");
                    GUCommon.cmnCallback("onRechargeResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Triggers the SDK's reProvide on the UI thread and forwards its integer and message as "code"
     * and "msg" on onCentauriReProvide.
     */
    public void Reprovide(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> {
            CTIPayAPI.singleton().reProvide((i, s) -> {
                Log.d("Centauri", String.format("init: %d - %s", i, s));
                try {
                    var jsonCallback = new JSONObject();
                    // Uses "code" rather than "flag", as init does, so listeners must read the key
                    // that belongs to each event.
                    jsonCallback.put("code", i);
                    jsonCallback.put("msg", s);
                    GUCommon.cmnCallback("onCentauriReProvide", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * The three query entry points only hop onto the UI thread. The worker does the parameter
     * check and the reporting, so a bad request still produces its callback.
     */
    public void getIntroPriceInfo(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> queryIntroPrice(jsonParams));
    }

    public void getMarketingInfo(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> queryMarketingInfo(jsonParams));
    }

    public void getProductInfo(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> queryProductInfo(jsonParams));
    }

    /**
     * Converts a {productId: type} object into the map the SDK product queries take. For example,
     * {"gold":"inapp","vip":"subs"} becomes {gold=inapp, vip=subs}. It returns null only for a
     * null input, which callers treat as a parameter error; an empty object gives an empty map.
     */
    HashMap<String, String> getSku(JSONObject productList) {
        if (productList == null) {
            return null;
        }
        var skuList = new HashMap<String, String>();
        var productsKeys = productList.keys();
        while (productsKeys.hasNext()) {
            var productId = productsKeys.next();
            skuList.put(productId, productList.optString(productId, "inapp"));
        }
        return skuList;
    }

    /**
     * Opens a Centauri session for a player on the UI thread. offerId, openId and pf are required.
     * If any is missing, the call reports code -10002 on onCentauriInitResult, which differs from
     * the -10001 used by the pay paths. Otherwise the SDK's own init code and message are
     * forwarded under the same event name.
     */
    public void init(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> {
            // offerId falls back to a fresh config lookup, not to the stored field. If the JSON
            // lacks it and the lookup returns null, the check below rejects the call.
            var offerId = jsonParams.optString("offerId", GUCommon.getConfig("offerId"));
            var openId = jsonParams.optString("openId", null);
            var openKey = jsonParams.optString("openKey", "openKey");
            var zoneId = jsonParams.optString("zoneId", "1");
            var pf = jsonParams.optString("pf", null);
            var pfKey = jsonParams.optString("pfKey", "pfKey");
            var sessionId = jsonParams.optString("sessionId", "hy_gameid");
            var sessionType = jsonParams.optString("sessionType", "st_dummy");
            if (offerId == null || openId == null || pf == null) {
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("code", -10002);
                    jsonCallback.put("msg", "param error");
                    GUCommon.cmnCallback("onCentauriInitResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            CTIBaseRequest gameReq = new CTIGameRequest();
            gameReq.offerId = offerId;
            gameReq.openId = openId;
            gameReq.openKey = openKey;
            gameReq.zoneId = zoneId;
            gameReq.pf = pf;
            gameReq.pfKey = pfKey;
            gameReq.sessionId = sessionId;
            gameReq.sessionType = sessionType;
            CTIPayAPI.singleton().init(GUCommon.getMainActivity(), gameReq, (i, s) -> {
                Log.d("Centauri", String.format("init: %d - %s", i, s));
                try {
                    var jsonCallback = new JSONObject();
                    jsonCallback.put("code", i);
                    jsonCallback.put("msg", s);
                    GUCommon.cmnCallback("onCentauriInitResult", jsonCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Resolves SDK settings from GUCommon config: IDC defaults to "singapore" and the environment
     * to "release". Example: CentauriEnv "test" with CentauriIDC "singapore" ends with IDC
     * "local", because the test environment overrides any configured IDC. It also caches offerId
     * for the pay workers.
     */
    void initCentauri() {
        var idc = GUCommon.getConfig("CentauriIDC");
        if (idc == null) {
            idc = "singapore";
        }
        var env = GUCommon.getConfig("CentauriEnv");
        if (env == null) {
            env = "release";
        }
        if (env.equals("test")) idc = "local";
        // Presence alone turns logging on: any non-null CentauriDebug value, even "false", enables
        // it.
        if (GUCommon.getConfig("CentauriDebug") != null) {
            CTIPayAPI.singleton().setLogEnable(true);
        }
        CTIPayAPI.singleton().setReleaseIDC(idc);
        CTIPayAPI.singleton().setEnv(env);
        offerId = GUCommon.getConfig("offerId");
    }

    @Override
    public void initSDK() {

    }

    /**
     * Configuration comes from GUCommon config through initCentauri, not from the Bundle.
     */
    public void onCreate(Bundle bundle) {
        initCentauri();
    }


    /**
     * The pay entry points only post the matching worker to the UI thread. The worker decides the
     * validation and the callback event.
     */
    public void payGoods(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> startGoodsPay(jsonParams));
    }

    public void paySubscription(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> startSubscriptionPay(jsonParams));
    }

    public void recharge(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> startRecharge(jsonParams));
    }

    /**
     * Overrides the IDC at runtime and needs both "idc" and "idcInfo". If either is missing, the
     * call returns with no callback, unlike the pay paths.
     */
    public void setReleaseIDC(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> {
            var idc = jsonParams.optString("idc", null);
            var idcInfo = jsonParams.optString("idcInfo", null);
            if (idc == null || idcInfo == null) {
                return;
            }
            CTIPayAPI.singleton().setReleaseIDC(idc, idcInfo);
        });
    }

    /**
     * A missing "level" defaults to Integer.MIN_VALUE, so it fails the same check as an explicit
     * negative. Level 0 and above reach the SDK, and a rejected call sends no callback.
     */
    public void showCentauriUI(JSONObject jsonParams) {
        GUCommon.getMainActivity().runOnUiThread(() -> {
            var level = jsonParams.optInt("level", Integer.MIN_VALUE);
            if (level < 0) {
                return;
            }
            CTIPayAPI.singleton().showCentauriUI(level);
        });
    }
}
