/*
 * Writes one product's Qonversion ID from the main offering into an ObjectRef holder that the
 * caller created and reads. The holder, the product index and the activity are fixed at
 * construction. onSuccess reads the main offering's product list, selects the product at the index
 * and stores its ID, storing null when no main offering, no list or a null product is returned.
 * onError stores an empty string and requests the offerings again through a new callback bound to
 * the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WyomingCowboyDraw;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class WyomingCowboyDrawOfferingCallback implements QonversionOfferingsCallback {

    public final WyomingCowboyDraw activity;
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public WyomingCowboyDrawOfferingCallback(ObjectRef<String> productIdHolder, int productIndex, WyomingCowboyDraw wyomingCowboyDraw) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = wyomingCowboyDraw;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        WyomingCowboyDraw activity = this.activity;
        int productIndex = this.productIndex;
        int num = WyomingCowboyDraw.ZERO;
        // Throws NullPointerException on a null activity before the holder is reset, so the holder
        // keeps its old value in that case.
        Objects.requireNonNull(activity);

        // The retry stores its result in the caller's productIdHolder.
        ObjectRef<String> productIdHolder = this.productIdHolder;
        productIdHolder.element = "";

        // Requests the offerings again with the same holder
        Qonversion.offerings(new WyomingCowboyDrawOfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering mainOffering;
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        mainOffering = offerings.getMain();

        if (mainOffering != null) {

            List<QProduct> products = mainOffering.getProducts();

            if (products != null) {
                // For example, index 0 over products [A, B] stores A's Qonversion ID in the
                // holder.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String defaultValue = null;
                this.productIdHolder.element = defaultValue;
            }

        } else {

            String value = null;
            this.productIdHolder.element = value;

        }

    }
}
