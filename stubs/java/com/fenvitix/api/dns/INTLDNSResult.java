// Stand-in for the INTL SDK's DNS result (com.fenvitix.api.dns).
package com.fenvitix.api.dns;

import com.fenvitix.api.INTLResult;

public class INTLDNSResult extends INTLResult {
    public String host_ = "";
    public String v4_ = "";
    public String v6_ = "";
}
