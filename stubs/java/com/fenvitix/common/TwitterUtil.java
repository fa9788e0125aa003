// Stand-in for the INTL SDK's Twitter helper (com.fenvitix.common.TwitterUtil): reports the
// Twitter plug-in when the channel starts.
package com.fenvitix.common;

import com.fenvitix.tools.IT;

public class TwitterUtil {
    public static void initialize(String seqId) {
        IT.reportPlugin("INTLTwitter", "1.16.05.003", "Twitter", "", seqId);
    }
}
