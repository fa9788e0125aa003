// Stand-in for the INTL SDK's directory tree result (com.fenvitix.api.dir).
package com.fenvitix.api.dir;

import com.fenvitix.api.INTLResult;

public class INTLDirTreeResult extends INTLResult {
    public int tree_id_;
    public int node_id_;
    public String tree_info_ = "";
    public String role_info_ = "";
}
