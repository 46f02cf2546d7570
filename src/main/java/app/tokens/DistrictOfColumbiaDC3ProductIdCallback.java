/*
 * Resolves the Qonversion ID of the product at a fixed position in the main offering and publishes
 * it through a holder shared with the creator. A successful fetch stores the ID or null. A failed
 * fetch stores "" and starts a fresh offerings request with a new callback bound to the same
 * holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC3;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the Qonversion ID of the product at productIndex in the main offering into
 * productIdRef.element.
 */
public final class DistrictOfColumbiaDC3ProductIdCallback implements QonversionOfferingsCallback {
    /**
     * The same holder object travels into each retry, so one lookup has only one result slot.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Not read here except to be checked and passed to the retry.
     */
    public final DistrictOfColumbiaDC3 activity;

    public DistrictOfColumbiaDC3ProductIdCallback(ObjectRef<String> productIdRef, int productIndex, DistrictOfColumbiaDC3 districtOfColumbiaDC3) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = districtOfColumbiaDC3;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        DistrictOfColumbiaDC3 districtOfColumbiaDC3 = this.activity;
        int i = this.productIndex;
        // Throws for a null activity before any state changes.
        Objects.requireNonNull(districtOfColumbiaDC3);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Marks the result as not yet available until a retry reports.
        retryRef.element = str;


        // Each failure starts another request. Its result goes to retryRef, which is this
        // callback's productIdRef.
        Qonversion.offerings(new DistrictOfColumbiaDC3ProductIdCallback(retryRef, i, districtOfColumbiaDC3));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // The index is zero-based: productIndex 0 picks the first product, and a value
                // outside the list throws, which skips the write below.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }
}
