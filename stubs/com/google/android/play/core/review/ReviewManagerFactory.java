/*
 * Stand-in for Play in-app review (a store service, not rebuilt here): the flow request completes at once,
 * and launching it logs that the flow was launched.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Logs instead of showing the store's review dialog; the test counts this tag.
                Log.i("ReviewManager", "review flow launched for " + activity.getPackageName());
                return new Task<>(null);
            }
        };
    }
}
