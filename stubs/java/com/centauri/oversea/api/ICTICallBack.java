package com.centauri.oversea.api;

import com.centauri.oversea.business.pay.CTIResponse;

/**
 * Stand-in for the billing SDK's pay callback: the outcome of one pay request.
 */
public interface ICTICallBack {
    void CentauriPayCallBack(CTIResponse response);

    void CentauriPayNeedLogin();
}
