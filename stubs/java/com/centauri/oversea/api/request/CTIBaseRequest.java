package com.centauri.oversea.api.request;

/**
 * Stand-in for the billing SDK's request: who pays, where, and for which product.
 */
public class CTIBaseRequest {
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String goodsZoneId;
    public String pf;
    public String pfKey;
    public String offerId;
    public String openId;
    public String country;
    public String currency_type;
    public String reserv;
    public final MpInfo mpInfo = new MpInfo();

    /** The store channel and the product bought through it. */
    public static class MpInfo {
        public String payChannel;
        public String productid;
    }
}
