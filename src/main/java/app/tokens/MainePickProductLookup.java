/*
 * Handles the Qonversion offerings result for a MainePick3 screen by storing one product's
 * Qonversion ID in an ObjectRef holder owned jointly with the caller. onSuccess follows the main
 * offering to its products and picks the one at productIndex. onError empties the holder and
 * issues a new offerings request with a new lookup reusing the same holder, index and activity, so
 * the retry writes to the same place.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MainePick3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up the main offering's product at productIndex and stores its Qonversion ID in result.element.
 */
public final class MainePickProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final MainePick3 activity;
    /**
     * Shared result slot; the retry created in onError writes into this same object rather than a
     * new one.
     */
    public final ObjectRef<String> result;

    public MainePickProductLookup(ObjectRef<String> result, int productIndex, MainePick3 activity) {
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
                // Requires 0 <= productIndex < size; an out-of-range index makes List.get throw.
                // Example: four products, index 3 gives the fourth.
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

        // Every absent step on the way (offering, list or product) leaves null in the holder.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        int option = MainePick3.DEFAULT_VALUE;
        MainePick3 pick = this.activity;
        index = this.productIndex;
        // A null activity stops here with NullPointerException, so no retry request is made.
        Objects.requireNonNull(pick);
        // Retry the lookup with the same holder
        ObjectRef ref = this.result;
        // Reset to an empty string before the retry, replacing any earlier ID until the new
        // onSuccess writes one.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new MainePickProductLookup(ref, index, pick)));
        String value = (String) ref.element;
    }
}
