package com.centauri.oversea.api.request;

/**
 * Stand-in for the billing SDK's subscription request.
 */
public class CTIMonthRequest extends CTIBaseRequest {
    public String serviceCode;
    public String serviceName;
    public int serviceType;
    public boolean autoPay;
}
