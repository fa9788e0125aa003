// Stand-in for the INTL SDK's customer service (com.fenvitix.api.customer.INTLCustomer). The FAQ
// pages are not here: each request is written to the log.
package com.fenvitix.api.customer;

import com.fenvitix.foundation.INTLLog;

public class INTLCustomer {
    public static void showAllFAQSections() {
        INTLLog.i("showAllFAQSections");
    }

    public static void showFAQSection(String sectionId) {
        INTLLog.i("showFAQSection " + sectionId);
    }

    public static void showSingleFAQ(String faqId) {
        INTLLog.i("showSingleFAQ " + faqId);
    }
}
