/*
 * Asks Play for a review flow and, once that request completes, launches it over the stored
 * activity.
 */
package app.review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks Play for the in-app review flow and launches it over the given screen.
 */
public final class ReviewPrompt {
    private final Activity activity;

    public ReviewPrompt(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // The listener runs when the request finishes. A failed request is dropped with no retry
        // and no message.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
