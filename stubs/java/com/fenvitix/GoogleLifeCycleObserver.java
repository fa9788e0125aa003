// Stand-in for the INTL SDK's Google lifecycle observer (com.fenvitix.GoogleLifeCycleObserver): the
// SDK hands it the activity's results and its destroy, and it passes them to the handlers the
// Google channel queued.
package com.fenvitix;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

public class GoogleLifeCycleObserver implements IActivityEventHandler {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy, since a handler may remove itself.
        SparseArray<IActivityEventHandler> handlers = mActivityMessageQueue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        SparseArray<IActivityEventHandler> handlers = mActivityMessageQueue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onDestroy();
        }
        // The activity whose results they wait for is gone.
        mActivityMessageQueue.clear();
    }
}
