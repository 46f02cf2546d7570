/*
 * Acts as the Qonversion offerings callback for a SouthDakotaCash screen and writes the Qonversion
 * ID of one product into an ObjectRef holder provided by the caller. onSuccess steps from the main
 * offering to its products and reads the one at productIndex. onError clears the holder and starts
 * another offerings request with a new lookup built from the same holder, index and activity, so
 * every attempt reports into one slot.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.SouthDakotaCash;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up the product at productIndex in the main offering and stores its Qonversion ID in
 * result.element.
 */
public final class SouthDakotaProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final SouthDakotaCash activity;
    /**
     * Result slot shared with the caller; onError hands this exact object to the retry.
     */
    public final ObjectRef<String> result;

    public SouthDakotaProductLookup(ObjectRef<String> result, int productIndex, SouthDakotaCash activity) {
        this.result = result;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        ObjectRef<String> target = this.result;
        List products;
        QProduct product;
        String productId;
        if (main != null) {
            products = main.getProducts();
            if (products != null) {
                // productIndex must be less than the list size, otherwise List.get throws.
                // Example: with two products, index 1 picks the second.
                product = (QProduct) products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                } else {
                    productId = null;
                }
            } else {
                productId = null;
            }
        } else {
            productId = null;
        }

        // Any missing link in offering, list or product results in null being stored.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        SouthDakotaCash cash = this.activity;
        index = this.productIndex;
        // Throws NullPointerException for a null activity, so no retry is sent without one.
        Objects.requireNonNull(cash);
        // Retry the lookup with the same holder
        ObjectRef ref = this.result;
        // Reset before retrying so an ID from an earlier success is not mistaken for the new
        // result.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new SouthDakotaProductLookup(ref, index, cash)));
        String value = (String) ref.element;
    }
}
