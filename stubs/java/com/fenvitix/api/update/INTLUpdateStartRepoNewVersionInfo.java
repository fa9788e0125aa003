// Stand-in for the INTL SDK's new-version notice of a repository (com.fenvitix.api.update).
package com.fenvitix.api.update;

public class INTLUpdateStartRepoNewVersionInfo {
    public int method_id_;
    public int action_type_;
    public int new_version_type_;
    public String version_ = "";
    public long need_download_size_;
    public String game_defined_str_ = "";
}
