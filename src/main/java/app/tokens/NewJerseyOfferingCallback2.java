/*
 * Receives Qonversion offerings for a NewJerseyPick4 screen and records one product's Qonversion
 * ID in a shared ObjectRef holder. The product comes from the main offering at a fixed index. An
 * error empties the holder and issues a new offerings request whose callback shares the holder,
 * index and activity, so each failure leads to another request.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewJerseyPick4;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class NewJerseyOfferingCallback2 implements QonversionOfferingsCallback {
    /**
     * Zero-based; for a list of three products only 0 to 2 avoid an IndexOutOfBoundsException from
     * List.get.
     */
    public final int productIndex;
    public final NewJerseyPick4 activity;
    /**
     * Result slot read by whoever created the callback; null, empty or the ID depending on how the
     * request ended.
     */
    public final ObjectRef<String> resultHolder;

    public NewJerseyOfferingCallback2(ObjectRef<String> resultHolder, int productIndex, NewJerseyPick4 activity) {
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
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Always assigned, so a null main offering, product list or product ends as null here.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The activity is not used on success; it is kept so the retry callback can be built with
        // it.
        Qonversion.offerings(new NewJerseyOfferingCallback2(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
