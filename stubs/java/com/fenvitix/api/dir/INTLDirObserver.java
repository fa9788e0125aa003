// Stand-in for the INTL SDK's directory (server list) observer (com.fenvitix.api.dir).
package com.fenvitix.api.dir;

public interface INTLDirObserver {
    void OnDirTreeResultNotify(INTLDirTreeResult result);
}
