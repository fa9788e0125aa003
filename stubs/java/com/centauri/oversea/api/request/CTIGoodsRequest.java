package com.centauri.oversea.api.request;

/**
 * Stand-in for the billing SDK's goods request.
 */
public class CTIGoodsRequest extends CTIBaseRequest {
    public String goodsTokenUrl;
}
