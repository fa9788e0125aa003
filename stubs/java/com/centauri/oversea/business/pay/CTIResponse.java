package com.centauri.oversea.business.pay;

/**
 * Stand-in for the billing SDK's pay response.
 */
public class CTIResponse {
    private final int resultCode;
    private final String resultMsg;
    private final String appExtends;
    private final String extra;
    private final String innerCode;

    public CTIResponse(int resultCode, String resultMsg, String appExtends, String extra, String innerCode) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.appExtends = appExtends;
        this.extra = extra;
        this.innerCode = innerCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getAPPExtends() {
        return appExtends;
    }

    public String getExtra() {
        return extra;
    }

    public String getInnerCode() {
        return innerCode;
    }
}
