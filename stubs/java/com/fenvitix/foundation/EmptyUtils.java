// Stand-in for the INTL SDK's EmptyUtils (com.fenvitix.foundation): null-or-empty checks.
package com.fenvitix.foundation;

public class EmptyUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNonEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
