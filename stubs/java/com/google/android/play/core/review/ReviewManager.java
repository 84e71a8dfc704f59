// Stand-in for Play's in-app review service: hands out a review ticket and runs the review flow,
// which completes without telling whether a review was given.
package com.google.android.play.core.review;

import android.app.Activity;

import review.ReviewResultCallback;

public class ReviewManager {
    public ReviewResultCallback<ReviewInfo> requestReviewFlow() {
        return new ReviewResultCallback<>(true, new ReviewInfo());
    }

    public ReviewResultCallback<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return new ReviewResultCallback<>(true, null);
    }
}
