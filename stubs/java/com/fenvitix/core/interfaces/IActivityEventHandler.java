// Stand-in for the INTL SDK's activity event handler (com.fenvitix.core.interfaces): takes the
// activity's results and its destroy; a handler overrides what it needs.
package com.fenvitix.core.interfaces;

import android.content.Intent;

public interface IActivityEventHandler {
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onDestroy() {
    }
}
