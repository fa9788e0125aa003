// Stand-in for the INTL SDK's status of optional files (com.fenvitix.api.update).
package com.fenvitix.api.update;

public class INTLUpdateOptionalRepoFilesStatus {
    public String file_path_ = "";
    public int total_file_num_;
    public int valid_file_num_;
    public long need_download_size_;
}
