// Stand-in for Play's in-app review (com.google.android.play.core.review): what a review request
// gives to launch the flow with.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
