// Stand-in for Play's in-app review manager (com.google.android.play.core.review). Play's review
// dialog is not here: a request gives a ReviewInfo, and the flow completes without showing
// anything, as Play's does when it decides to show no dialog.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null) {
            return Tasks.forException(new IllegalStateException("no activity"));
        }
        return Tasks.forResult(null);
    }
}
