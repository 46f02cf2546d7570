/*
 * Looks up the Qonversion ID of the product at a given position in the main offering and writes it
 * into a caller-supplied Kotlin ObjectRef box. Qonversion answers through onSuccess or onError.
 * onSuccess stores the ID or null. onError resets the box and requests offerings again with a new
 * callback that shares the same box, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.CaliforniaDaily3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CaliforniaOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Box the lookup writes into; the same instance is passed to every retry.
     */
    public final ObjectRef<String> resultHolder;
    /**
     * Zero-based position in the main offering's product list; it must be below the list size,
     * since List.get throws otherwise.
     */
    public final int productIndex;
    public final CaliforniaDaily3 activity;

    public CaliforniaOfferingCallback(ObjectRef<String> objectRef, int n, CaliforniaDaily3 californiaDaily3) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = californiaDaily3;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: index 1 over products [A, B] yields B's ID; index 2 over the same list
                // throws IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // A missing main offering, product list or product leaves productId null, and that null
        // overwrites whatever the box held.
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        CaliforniaDaily3 californiaDaily3 = this.activity;
        int index = this.productIndex;
        int n = CaliforniaDaily3.ZERO_VALUE;
        Objects.requireNonNull(californiaDaily3);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry holder is resultHolder itself, so it gets the retry's result. A further failure
        // lands here again and retries with the same index.
        Qonversion.offerings(new CaliforniaOfferingCallback(retryHolder, index, californiaDaily3));
        String retryResult = retryHolder.element;
    }
}
