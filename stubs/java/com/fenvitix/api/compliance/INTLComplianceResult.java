// Stand-in for the INTL SDK's compliance result (com.fenvitix.api.compliance): the player's
// compliance state as the native layer hands it to the game.
package com.fenvitix.api.compliance;

import com.fenvitix.api.INTLResult;

public class INTLComplianceResult extends INTLResult {
    public int adult_status_ = -1;
    public int parent_certificate_status_ = -1;
    public String parent_certificate_status_expiration_ = "";
    public int eu_user_agree_status_ = -1;
    public String country_code_ = "";
    public int adult_age_;
    public int game_grade_;
    public int certificate_type_;
    public String adult_status_expiration_ = "";
    public String timestamp_ = "";
    public String region_ = "";
    public boolean is_eea_;
    public boolean need_li_certification_;
}
