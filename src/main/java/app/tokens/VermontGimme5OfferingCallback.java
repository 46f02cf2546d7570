/*
 * Stores the Qonversion ID of the product at a given index of the main offering in an ObjectRef
 * holder the caller owns. The holder, index and activity are set in the constructor. onSuccess
 * takes the product at the index from the main offering's list and writes its ID, or writes null
 * if the offering, the list or the product is missing. onError writes an empty string and issues a
 * new offerings request with a callback that shares the same holder and index.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VermontGimme5;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class VermontGimme5OfferingCallback implements QonversionOfferingsCallback {

    public final VermontGimme5 activity;
    /**
     * Shared with the caller and every retry: empty after an error, null when nothing was found,
     * otherwise the product ID.
     */
    public final ObjectRef<String> productIdHolder;
    /**
     * Zero-based; must be below the product list's size or products.get throws
     * IndexOutOfBoundsException.
     */
    public final int productIndex;

    public VermontGimme5OfferingCallback(ObjectRef<String> productIdHolder, int productIndex, VermontGimme5 vermontGimme5) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = vermontGimme5;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;
        Objects.requireNonNull(activity);

        // The retry writes into this same holder, the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        productIdHolder.element = "";

        // Requests the offerings again with the same holder
        Qonversion.offerings(new VermontGimme5OfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering offering;
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        offering = offerings.getMain();

        if (offering != null) {

            List<QProduct> products = offering.getProducts();

            if (products != null) {
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String nullValue = null;
                this.productIdHolder.element = nullValue;
            }

        } else {

            String defaultValue = null;
            this.productIdHolder.element = defaultValue;

        }

    }
}
