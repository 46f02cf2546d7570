/*
 * Receives the result of a Qonversion offerings request for a VirginiaPick4 screen and places one
 * product's Qonversion ID into a shared ObjectRef holder. On success the product at the stored
 * index of the main offering supplies the ID. On error the holder is set to an empty string and a
 * new request is made with a callback sharing the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VirginiaPick4;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class VirginiaPick4OfferingCallback implements QonversionOfferingsCallback {
    /**
     * Zero-based product index; List.get throws IndexOutOfBoundsException if it is not below the
     * list size.
     */
    public final int productIndex;
    public final VirginiaPick4 activity;
    /**
     * Null for a failed lookup, empty after an error, otherwise the found ID; the caller and each
     * retry share it.
     */
    public final ObjectRef<String> resultHolder;

    public VirginiaPick4OfferingCallback(ObjectRef<String> resultHolder, int productIndex, VirginiaPick4 activityRef) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activityRef;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering offering = offerings.getMain();
        String productId = null;
        if (offering != null) {
            List<QProduct> products = offering.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Assigned on every path, so a null product replaces an earlier ID.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // Blanked before the retry so the holder does not keep an old ID while the new request is
        // pending.
        retryHolder.element = "";
        Qonversion.offerings(new VirginiaPick4OfferingCallback(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
