/*
 * Turns a product position into that product's Qonversion ID, taken from the main offering that
 * Qonversion returns, and leaves it in a shared ObjectRef. onSuccess walks the offering, the
 * product list and the product, storing null if any is absent. onError resets the box and asks
 * Qonversion for offerings again through a new callback carrying the same box, index and
 * MinnesotaDaily3 activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MinnesotaDaily3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class MinnesotaOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Written on every outcome: the ID or null on success, a reset value on error.
     */
    public final ObjectRef<String> resultHolder;
    public final int productIndex;
    public final MinnesotaDaily3 activity;

    public MinnesotaOfferingCallback(ObjectRef<String> objectRef, int n, MinnesotaDaily3 minnesotaDaily3) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = minnesotaDaily3;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: with products [A, B] index 1 stores B's ID, while index 2 throws
                // IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        // Throws if the SDK passes a null error.
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        MinnesotaDaily3 minnesotaDaily3 = this.activity;
        int index = this.productIndex;
        Objects.requireNonNull(minnesotaDaily3);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry reports into the same holder, resultHolder. A further failure runs this
        // handler again with the same index.
        Qonversion.offerings(new MinnesotaOfferingCallback(retryHolder, index, minnesotaDaily3));
        String retryResult = retryHolder.element;
    }
}
