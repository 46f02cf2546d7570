/*
 * Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here). Offerings answer at once
 * with one main offering of the two token packs. A purchase answers unpaid (onError) unless a test's own
 * call to setPaid(true) said otherwise; nothing in the app calls setPaid.
 */
package com.qonversion.android.sdk;

import android.app.Activity;

import com.qonversion.android.sdk.dto.QPermission;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;

import java.util.Arrays;
import java.util.Collections;

public final class Qonversion {
    private static boolean paid;

    private Qonversion() {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void offerings(QonversionOfferingsCallback callback) {
        // Answers at once with these two products; the SDK fetches them from its service.
        callback.onSuccess(new QOfferings(new QOffering(
                Arrays.asList(new QProduct("tokens_10"), new QProduct("tokens_25")))));
    }

    public static void purchase(Activity context, String id, QonversionPermissionsCallback callback) {
        // No store flow runs; only setPaid decides the outcome.
        if (paid) {
            callback.onSuccess(Collections.singletonMap(id, new QPermission()));
        } else {
            callback.onError(new QonversionError("The purchase of " + id + " was not paid."));
        }
    }
}
