package com.centauri.oversea.api;

/**
 * Stand-in for the billing SDK's net callback: the outcome of one marketing-info request.
 */
public interface ICTINetCallBack {
    void CentauriNetError(String reqType, int code, String msg);

    void CentauriNetFinish(String reqType, String data);

    void CentauriNetStop(String reqType);
}
