// Stand-in for the INTL SDK's Facebook lifecycle observer (com.fenvitix.FacebookLifeCycleObserver): the
// activity's results and its destroy reach the handlers the Facebook channel queued.
package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.LifeCycleObserver;
import com.fenvitix.core.interfaces.IActivityEventHandler;

public class FacebookLifeCycleObserver extends LifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public FacebookLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
