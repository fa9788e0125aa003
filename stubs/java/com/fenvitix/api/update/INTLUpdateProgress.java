// Stand-in for the INTL SDK's update progress (com.fenvitix.api.update).
package com.fenvitix.api.update;

public class INTLUpdateProgress {
    public int method_id_;
    public int action_type_;
    public long repo_id_;
    public int task_id_;
    public int update_step_;
    public long finished_size_;
    public long total_size_;
    public long speed_;
    public long remain_time_;
    public double step_progress_;
    public double total_progress_;
    public String error_msg_ = "";
}
