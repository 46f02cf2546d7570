/* Stand-in for Play in-app review (a store service, not rebuilt here): only the members this app calls. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
