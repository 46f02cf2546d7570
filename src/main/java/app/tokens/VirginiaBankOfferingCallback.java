/*
 * Looks up the product at a given index in the main Qonversion offering and writes its Qonversion
 * ID into a shared ObjectRef. onSuccess stores the ID or null. onError resets the box and requests
 * offerings again with a new callback built on the same box, index and VirginiaBankAMillion
 * activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VirginiaBankAMillion;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class VirginiaBankOfferingCallback implements QonversionOfferingsCallback {
    public final ObjectRef<String> resultHolder;
    /**
     * Zero-based product position; it must be less than the product count or List.get throws.
     */
    public final int productIndex;
    public final VirginiaBankAMillion activity;

    public VirginiaBankOfferingCallback(ObjectRef<String> objectRef, int n, VirginiaBankAMillion virginiaBankAMillion) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = virginiaBankAMillion;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: index 2 with four products stores the third product's ID.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null here means the main offering, its product list or the chosen product was absent.
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        VirginiaBankAMillion virginiaBankAMillion = this.activity;
        int index = this.productIndex;
        // A null activity throws here before the box is reset or any request is made.
        Objects.requireNonNull(virginiaBankAMillion);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry fills the same holder, resultHolder. If it fails too, this
        // method runs again with the same index and activity.
        Qonversion.offerings(new VirginiaBankOfferingCallback(retryHolder, index, virginiaBankAMillion));
        String retryResult = retryHolder.element;
    }
}
