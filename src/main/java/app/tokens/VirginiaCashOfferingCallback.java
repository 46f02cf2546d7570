/*
 * Writes into a caller's ObjectRef the Qonversion ID of the product at a fixed index in the main
 * offering returned by Qonversion. Success stores the ID or null. An error resets the box and asks
 * Qonversion for offerings again through a new callback sharing the box, index and
 * VirginiaCash4Life activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VirginiaCash4Life;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class VirginiaCashOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Written on both paths; retries reuse this same box.
     */
    public final ObjectRef<String> resultHolder;
    public final int productIndex;
    public final VirginiaCash4Life activity;

    public VirginiaCashOfferingCallback(ObjectRef<String> objectRef, int n, VirginiaCash4Life virginiaCash4Life) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = virginiaCash4Life;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        // Throws if offerings arrives null.
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // With products [A, B] index 1 yields B's ID, while index 2 throws
                // IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Overwrites the box even when productId is null.
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        VirginiaCash4Life virginiaCash4Life = this.activity;
        int index = this.productIndex;
        Objects.requireNonNull(virginiaCash4Life);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // Reset before the new request, so the box no longer carries its earlier value during the
        // retry.
        retryHolder.element = "";
        // The retry fills the same holder, resultHolder. If that request fails, this
        // method runs again and issues another retry.
        Qonversion.offerings(new VirginiaCashOfferingCallback(retryHolder, index, virginiaCash4Life));
        String retryResult = retryHolder.element;
    }
}
