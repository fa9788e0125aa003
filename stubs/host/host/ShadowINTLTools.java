/*
 * INTLTools' natives run as plain Java here: getSDKVersion and getChannelVersion give an empty
 * string, and the three bind-reward calls answer at once on the calling thread with method ids
 * 1701 to 1703. Host lookups go through InetAddress; a host that does not resolve gives code 9999
 * and empty address lists. Observers sit in static fields, so a call made before its setter
 * reaches no one.
 */
package host;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.dns.INTLDNSResult;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.api.reward.INTLBindRewardResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.foundation.INTLLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the INTL SDK's native layer behind INTLTools' natives. INTL's backend is not here:
 * bind-reward requests answer once through the bind-reward observer and network checks through
 * theirs, each with the request's values and nothing found. Hosts resolve with this machine's
 * resolver: v4 and v6 addresses, each ';'-separated; a host that does not resolve fails (9999).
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
        INTLDNSResult result = resolve(addrs);
        return result.v4_.isEmpty() || result.v6_.isEmpty() ? result.v4_ + result.v6_ : result.v4_ + ";" + result.v6_;
    }

    static INTLDNSResult resolve(String host) {
        INTLDNSResult result = new INTLDNSResult();
        result.method_id_ = 1704;
        result.host_ = host;
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            result.ret_code_ = 9999;
            result.ret_msg_ = String.valueOf(e.getMessage());
        }
        result.v4_ = String.join(";", v4);
        result.v6_ = String.join(";", v6);
        return result;
    }

    @Implementation
    protected static void queryIpByHost(String addrs) {
        INTLDNSResult result = resolve(addrs);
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
