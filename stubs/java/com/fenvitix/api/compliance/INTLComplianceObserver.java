// Stand-in for the INTL SDK's compliance observer (com.fenvitix.api.compliance); the native layer
// (INTLWrapper's initCompliance) registers it.
package com.fenvitix.api.compliance;

public interface INTLComplianceObserver {
    void onComplianceResultNotify(INTLComplianceResult result);
}
