/*
 * INTLWrapper's natives run as plain Java calls here. The logging calls only write "native ..." to
 * INTLLog. The five account requests answer through IT.onPluginRetCallback with plugin code 101
 * and method ids 122 to 126. The compliance setters change INTLCompliance.state and then notify
 * with their method id and code 0. ComplianceSetUserProfile only stores the region and returns
 * true whatever it is given.
 */
package host;

import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.compliance.INTLCompliance;
import com.fenvitix.api.compliance.INTLComplianceObserver;
import com.fenvitix.api.compliance.INTLComplianceResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;

import net.cyrinex.gusdk.INTLWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL SDK's native layer behind INTLWrapper's natives (libINTLWrapper and the
 * INTL core). It answers through the Java paths the native layer uses: compliance through
 * INTLWrapper.onComplianceResultNotify (the observer initCompliance registers), sign-in and
 * account requests through the auth observer (IT.onPluginRetCallback), analytics reports to INTL's
 * log as INTLAnalytics writes them.
 */
@Implements(INTLWrapper.class)
public class ShadowINTLWrapper {
    static void log(String call) {
        INTLLog.i("native " + call);
    }

    static void account(int methodId) {
        IT.onPluginRetCallback(101, INTLAuth.accountResult(methodId, INTLAuth.getAuthResult().user_name_), IT.createSequenceId());
    }

    @Implementation
    protected static void initUtility() {
        log("initUtility");
    }

    @Implementation
    protected static void initCompliance() {
        INTLCompliance.setComplianceObserver(new INTLComplianceObserver() {
            @Override
            public void onComplianceResultNotify(INTLComplianceResult r) {
                INTLWrapper.onComplianceResultNotify(r.method_id_, r.ret_code_, r.ret_msg_, r.third_code_, r.third_msg_,
                        r.extra_json_, r.adult_status_, r.parent_certificate_status_, r.parent_certificate_status_expiration_,
                        r.eu_user_agree_status_, r.country_code_, r.adult_age_, r.game_grade_, r.certificate_type_,
                        r.adult_status_expiration_, r.timestamp_, r.region_, r.is_eea_, r.need_li_certification_);
            }
        });
    }

    @Implementation
    protected static void BindUsePluginCache() {
        INTLAuth.usePluginCache(127);
    }

    @Implementation
    protected static void LoginUsingPluginCache() {
        INTLAuth.usePluginCache(128);
    }

    @Implementation
    protected static void MarkSessionLoad(String sessionName) {
        log("MarkSessionLoad " + sessionName);
    }

    @Implementation
    protected static void MarkSessionClosed() {
        log("MarkSessionClosed");
    }

    @Implementation
    protected static void ReportCustomEventStep(String eventName, int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params) {
        log("ReportCustomEventStep " + eventName + " " + step + " " + stepMsg + " " + result + " " + errCode + " " + params);
    }

    @Implementation
    protected static void ReportLoginStep(int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params) {
        log("ReportLoginStep " + step + " " + stepMsg + " " + result + " " + errCode + " " + params);
    }

    @Implementation
    protected static void ReportPayStep(int step, String stepMsg, boolean result, int errCode, HashMap<String, String> params) {
        log("ReportPayStep " + step + " " + stepMsg + " " + result + " " + errCode + " " + params);
    }

    @Implementation
    protected static void PostNetworkLatencyInSession(int latency) {
        log("PostNetworkLatencyInSession " + latency);
    }

    @Implementation
    protected static void PostFrameTimeInSession(float ms) {
        INTLAnalytics.PostFrameTimeInSession(ms);
    }

    @Implementation
    protected static void CancelLIAccountDel() {
        account(122);
    }

    @Implementation
    protected static void GetLIUidAndToken4AdultCert() {
        account(123);
    }

    @Implementation
    protected static void QueryUserInfo4Login() {
        account(124);
    }

    @Implementation
    protected static void QueryNeedUpgradeAndProvisionInfo() {
        account(125);
    }

    @Implementation
    protected static void UpgradeSaccToLI() {
        account(126);
    }

    @Implementation
    protected static void ComplianceQueryUserStatus() {
        INTLCompliance.notify(902, 0, "");
    }

    @Implementation
    protected static void ComplianceSetAdulthood(int status) {
        INTLCompliance.state.adult_status_ = status;
        INTLCompliance.notify(903, 0, "");
    }

    @Implementation
    protected static void ComplianceSetParentCertificateStatus(int status) {
        INTLCompliance.state.parent_certificate_status_ = status;
        INTLCompliance.notify(907, 0, "");
    }

    @Implementation
    protected static void ComplianceSetEUAgreeStatus(int status) {
        INTLCompliance.state.eu_user_agree_status_ = status;
        INTLCompliance.notify(904, 0, "");
    }

    @Implementation
    protected static void ComplianceSendEmail(String email, String userName) {
        log("ComplianceSendEmail " + email + " " + userName);
        INTLCompliance.notify(905, 0, "");
    }

    /** No card can be given here: the check answers cancelled. */
    @Implementation
    protected static void ComplianceVerifyCreditCard() {
        INTLCompliance.notify(908, 2, "Cancelled");
    }

    @Implementation
    protected static boolean ComplianceSetUserProfile(String gameID, String openId, String token, int channelID, String region) {
        log("ComplianceSetUserProfile " + gameID + " " + openId + " " + channelID + " " + region);
        INTLCompliance.state.region_ = region;
        return true;
    }

    @Implementation
    protected static void ComplianceCommitBirthday(String birthday) {
        log("ComplianceCommitBirthday " + birthday);
        INTLCompliance.notify(906, 0, "");
    }
}
