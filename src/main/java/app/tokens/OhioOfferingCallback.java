/*
 * Fetches offerings through Qonversion and stores, in a shared ObjectRef, the Qonversion ID of the
 * main offering's product at a given index. On success the ID replaces the box's value, or null
 * does if the main offering, its product list or the product is missing. On error the box is reset
 * and offerings are requested again with a new callback using the same box, index and OhioPick4
 * activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OhioPick4;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class OhioOfferingCallback implements QonversionOfferingsCallback {
    public final ObjectRef<String> resultHolder;
    /**
     * Zero-based; out-of-range values make onSuccess throw from List.get.
     */
    public final int productIndex;
    public final OhioPick4 activity;

    public OhioOfferingCallback(ObjectRef<String> objectRef, int n, OhioPick4 ohioPick4) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = ohioPick4;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: index 1 over [A, B, C] stores B's ID.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Assigned on every success path, so an earlier value never survives a successful
        // response.
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        OhioPick4 ohioPick4 = this.activity;
        int index = this.productIndex;
        // Throws for a null activity before any retry is requested.
        Objects.requireNonNull(ohioPick4);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // Results of the retry go to the same holder, resultHolder. Another error runs this
        // handler again, retrying with the same index.
        Qonversion.offerings(new OhioOfferingCallback(retryHolder, index, ohioPick4));
        String retryResult = retryHolder.element;
    }
}
