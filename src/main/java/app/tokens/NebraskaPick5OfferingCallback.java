/*
 * Puts the Qonversion ID of one product from the main offering into an ObjectRef holder owned by
 * the caller. Holder, product index and activity are captured at construction and never change.
 * onSuccess picks the product at productIndex in the main offering's product list and writes its
 * ID, writing null when there is no main offering, no list or a null product. onError writes an
 * empty string to the holder and requests the offerings again through a new callback that targets
 * the same holder and index.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NebraskaPick5;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class NebraskaPick5OfferingCallback implements QonversionOfferingsCallback {

    public final NebraskaPick5 activity;
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public NebraskaPick5OfferingCallback(ObjectRef<String> productIdHolder, int productIndex, NebraskaPick5 nebraskaPick5) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = nebraskaPick5;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;
        int num = activity.initialTokens;
        // Throws NullPointerException on a null activity before the holder is reset, leaving the
        // holder unchanged in that case.
        Objects.requireNonNull(activity);

        // The retry fills this same holder, so the caller's productIdHolder is updated by it.
        ObjectRef productIdHolder = this.productIdHolder;
        productIdHolder.element = "";

        // Requests the offerings again with the same holder
        Qonversion.offerings(new NebraskaPick5OfferingCallback(productIdHolder, productIndex, activity));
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
                // For example, index 2 over products [A, B, C] stores C's Qonversion ID in the
                // shared holder.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String defaultValue = null;
                this.productIdHolder.element = defaultValue;
            }

        } else {

            String nullValue = null;
            this.productIdHolder.element = nullValue;

        }

    }
}
