// Stand-in for the INTL core's lifecycle observer of a channel: the SDK hands it the activity's
// results and its destroy, and it passes them to the handlers the channel queued.
package com.fenvitix.core;

import android.content.Intent;
import android.util.SparseArray;

import com.fenvitix.core.interfaces.IActivityEventHandler;

public class LifeCycleObserver implements IActivityEventHandler {
    private final SparseArray<IActivityEventHandler> queue;

    protected LifeCycleObserver(SparseArray<IActivityEventHandler> queue) {
        this.queue = queue;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy, since a handler may remove itself.
        SparseArray<IActivityEventHandler> handlers = queue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        SparseArray<IActivityEventHandler> handlers = queue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onDestroy();
        }
        // The activity whose results they wait for is gone.
        queue.clear();
    }
}
