/*
 * Writes the Qonversion ID of the product at a chosen index of the main offering into an ObjectRef
 * holder that the caller reads. The constructor fixes the holder, the index and the activity.
 * onSuccess looks up the main offering's product list, takes the entry at the index and stores its
 * ID, or stores null when the offering, the list or the entry is absent. onError resets the holder
 * to an empty string and repeats the offerings request with a new callback built from the same
 * holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MichiganDaily3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class MichiganDaily3OfferingCallback implements QonversionOfferingsCallback {

    public final MichiganDaily3 activity;
    /**
     * One holder shared by the caller and all retries: empty while a retry is pending after an
     * error, null when nothing was found, otherwise the product ID.
     */
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public MichiganDaily3OfferingCallback(ObjectRef<String> productIdHolder, int productIndex, MichiganDaily3 michiganDaily3) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = michiganDaily3;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        MichiganDaily3 activity = this.activity;
        int productIndex = this.productIndex;
        int defaultValue = MichiganDaily3.DEFAULT_VALUE;
        Objects.requireNonNull(activity);

        // The retry writes its result here, into the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        String defaultProductId = "";

        productIdHolder.element = defaultProductId;

        // Requests the offerings again with the same holder
        Qonversion.offerings(new MichiganDaily3OfferingCallback(productIdHolder, productIndex, activity));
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
                // For example, index 0 over products [A, B] stores A's Qonversion ID; index 2
                // would throw IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String finalValue = null;
                this.productIdHolder.element = finalValue;
            }

        } else {

            String value = null;
            this.productIdHolder.element = value;

        }

    }
}
