// Stand-in for the INTL SDK's Google lifecycle observer (com.fenvitix.GoogleLifeCycleObserver): the
// activity's results and its destroy reach the handlers the Google channel queued.
package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.LifeCycleObserver;
import com.fenvitix.core.interfaces.IActivityEventHandler;

public class GoogleLifeCycleObserver extends LifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public GoogleLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
