// Stand-in for the INTL SDK's DNS observer (com.fenvitix.api.dns).
package com.fenvitix.api.dns;

public interface INTLDNSObserver {
    void onDNSResultNotify(INTLDNSResult result);
}
