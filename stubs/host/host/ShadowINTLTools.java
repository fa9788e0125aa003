package host;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.dns.INTLDNSResult;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.api.reward.INTLBindRewardResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.foundation.INTLLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL SDK's native layer behind INTLTools' natives. INTL's backend is not here:
 * bind-reward requests answer once through the bind-reward observer, host queries through the DNS
 * observer and network checks through theirs, each with the request's values and nothing found.
 */
@Implements(INTLTools.class)
public class ShadowINTLTools {
    static INTLBindRewardObserver bindRewardObserver;
    static INTLDNSObserver dnsObserver;
    static INTLDetectNetworkObserver detectNetworkObserver;

    static void reward(int methodId, String seqId, String extraJson) {
        INTLLog.i("native bind reward " + methodId + " " + seqId);
        INTLBindRewardResult result = new INTLBindRewardResult(methodId, 0);
        result.extra_json_ = extraJson;
        if (bindRewardObserver != null) {
            bindRewardObserver.onBindRewardResultNotify(result);
        }
    }

    @Implementation
    protected static String getSDKVersion() {
        return "";
    }

    @Implementation
    protected static String getChannelVersion(String channelNumber) {
        return "";
    }

    @Implementation
    protected static void queryBindRewardStatus(String seqId) {
        reward(1701, seqId, "{}");
    }

    @Implementation
    protected static void sendBindReward(String seqId, String exConfigData) {
        reward(1702, seqId, exConfigData);
    }

    @Implementation
    protected static void SetBindRewardObserver(INTLBindRewardObserver observer) {
        bindRewardObserver = observer;
    }

    @Implementation
    protected static void QueryBindRewardListStatus(String seqId, String dEntities) {
        reward(1703, seqId, "{}");
    }

    @Implementation
    protected static void setDNSRegion(String addrs) {
        INTLLog.i("native setDNSRegion " + addrs);
    }

    @Implementation
    protected static void setDNSObserver(INTLDNSObserver observer) {
        dnsObserver = observer;
    }

    @Implementation
    protected static String getIpByHost(String addrs) {
        return "";
    }

    @Implementation
    protected static void queryIpByHost(String addrs) {
        INTLDNSResult result = new INTLDNSResult();
        result.method_id_ = 1704;
        result.host_ = addrs;
        if (dnsObserver != null) {
            dnsObserver.onDNSResultNotify(result);
        }
    }

    @Implementation
    protected static void removeHostCache(String addrs) {
        INTLLog.i("native removeHostCache " + addrs);
    }

    @Implementation
    protected static void detectNetwork(String seqID) {
        if (detectNetworkObserver != null) {
            detectNetworkObserver.onDetectNetworkNotify(new INTLResult(1705, 0));
        }
    }

    @Implementation
    protected static void setDetectNetworkObserver(INTLDetectNetworkObserver observer) {
        detectNetworkObserver = observer;
    }
}
