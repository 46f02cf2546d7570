/*
 * Receives Qonversion offerings results for an IllinoisPick3 screen and stores, in a shared
 * ObjectRef, the Qonversion ID of the product at a fixed index of the main offering. On error it
 * sets the holder to an empty string and requests offerings again with a fresh callback that
 * shares the holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IllinoisPick3;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class IllinoisPick3OfferingCallback implements QonversionOfferingsCallback {
    public final int productIndex;
    public final IllinoisPick3 activity;
    /**
     * Output slot shared with the caller and with each retry callback: null if no ID was found,
     * empty after an error, otherwise the ID.
     */
    public final ObjectRef<String> resultHolder;

    public IllinoisPick3OfferingCallback(ObjectRef<String> resultHolder, int productIndex, IllinoisPick3 activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering mainOffering = offerings.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                // Throws IndexOutOfBoundsException if productIndex is not below the list size,
                // e.g. index 2 on a two-product list.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Written on every path, so a failed lookup overwrites a previous ID with null.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry reuses the same holder object, so its eventual result lands where the caller
        // already looks.
        Qonversion.offerings(new IllinoisPick3OfferingCallback(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
