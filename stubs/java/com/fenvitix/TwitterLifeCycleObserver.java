// Stand-in for the INTL SDK's Twitter lifecycle observer (com.fenvitix.TwitterLifeCycleObserver): the
// activity's results and its destroy reach the handlers the Twitter channel queued.
package com.fenvitix;

import android.util.SparseArray;

import com.fenvitix.core.LifeCycleObserver;
import com.fenvitix.core.interfaces.IActivityEventHandler;

public class TwitterLifeCycleObserver extends LifeCycleObserver {
    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    public TwitterLifeCycleObserver() {
        super(mActivityMessageQueue);
    }
}
