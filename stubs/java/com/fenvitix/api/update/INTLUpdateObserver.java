// Stand-in for the INTL SDK's update observer (com.fenvitix.api.update).
package com.fenvitix.api.update;

public interface INTLUpdateObserver {
    void OnUpdateProgressNotify(INTLUpdateProgress progress);

    void OnUpdateResultNotify(INTLUpdateResult result);

    void OnUpdateStartRepoNewVersionInfoNotify(INTLUpdateStartRepoNewVersionInfo info);

    void OnUpdateOptionalRepoInitResultNotify(INTLUpdateOptionalRepoInitResult result);
}
