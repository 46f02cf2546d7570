/*
 * Handles a Qonversion offerings response for an OklahomaCash5 screen by storing one product's
 * Qonversion ID in an ObjectRef owned by the caller. On success the product at the given position
 * of the main offering supplies the ID. On error the holder is set to an empty string and
 * offerings are requested again with a new callback on the same holder, position and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OklahomaCash5;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class OklahomaOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Taken from the constructor's position argument; List.get throws IndexOutOfBoundsException if
     * it is negative or not below the list size.
     */
    public final int productIndex;
    public final OklahomaCash5 activity;
    /**
     * Shared with the caller and each retry: null when no ID is found, empty after an error,
     * otherwise the ID.
     */
    public final ObjectRef<String> resultHolder;

    public OklahomaOfferingCallback(ObjectRef<String> holder, int position, OklahomaCash5 activityRef) {
        resultHolder = holder;
        productIndex = position;
        activity = activityRef;
    }

    @Override
    public void onSuccess(QOfferings offering) {
        Intrinsics.checkNotNullParameter(offering, "offerings");
        QOffering mainOffering = offering.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Reached on every path, so a missing product overwrites an earlier value with null.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // The blank value stands until the retried request answers.
        retryHolder.element = "";
        Qonversion.offerings(new OklahomaOfferingCallback(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
