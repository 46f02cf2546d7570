/*
 * Looks up the Qonversion ID of one product in the main offering and writes it into an ObjectRef
 * holder that the caller owns and reads. The holder and a product index are fixed at construction.
 * onSuccess takes the product at that index from the main offering's product list and stores its
 * ID, or null when the offering, the list or the product is missing. onError sets the holder to an
 * empty string and asks Qonversion for the offerings again through a new callback bound to the
 * same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ConnecticutLuckyForLife;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class ConnecticutOfferingCallback implements QonversionOfferingsCallback {

    public final ConnecticutLuckyForLife activity;
    /**
     * Shared with the caller and with every retry callback: empty after an error, null when
     * nothing was found, otherwise the product ID.
     */
    public final ObjectRef<String> productIdHolder;
    /**
     * Zero-based; an index at or past the list size makes products.get throw
     * IndexOutOfBoundsException.
     */
    public final int productIndex;

    public ConnecticutOfferingCallback(ObjectRef<String> productIdHolder, int productIndex, ConnecticutLuckyForLife connecticutLuckyForLife) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = connecticutLuckyForLife;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;
        Objects.requireNonNull(activity);
        // The retry writes into this holder, which is the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        productIdHolder.element = "";

        // Requests the offerings again with the same holder
        Qonversion.offerings(new ConnecticutOfferingCallback(productIdHolder, productIndex, activity));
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
