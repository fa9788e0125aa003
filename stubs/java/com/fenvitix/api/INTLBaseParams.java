// Stand-in for the INTL SDK's INTLBaseParams (com.fenvitix.api): what the core hands a plug-in
// with each request.
package com.fenvitix.api;

public class INTLBaseParams {
    public int method_id_;
    public String seq_id_ = "";
    public String extra_json_ = "{}";
}
