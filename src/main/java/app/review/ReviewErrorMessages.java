/*
 * Keeps two lookup tables keyed by the same negative codes, one mapping to a user-facing message
 * and one to a constant-style name; any code other than -1 or -2 gives null from either map.
 */
package app.review;

import java.util.HashMap;
import java.util.Map;

public final class ReviewErrorMessages {
    public static final Map<Integer, String> ERROR_MESSAGES_BY_CODE = new HashMap();
    public static final Map<Integer, String> ERROR_NAMES_BY_CODE = new HashMap();

    static {
        Integer playStoreNotFound = -1;
        ERROR_MESSAGES_BY_CODE.put(playStoreNotFound, "The Play Store app is either not installed or not the official version.");
        Integer invalidRequest = -2;
        ERROR_MESSAGES_BY_CODE.put(invalidRequest, "Call first requestReviewFlow to get the ReviewInfo.");
        ERROR_NAMES_BY_CODE.put(playStoreNotFound, "PLAY_STORE_NOT_FOUND");
        ERROR_NAMES_BY_CODE.put(invalidRequest, "INVALID_REQUEST");
    }
}
