/*
 * Handles the Qonversion offerings callback for a WashingtonLotto screen, writing the Qonversion
 * ID of one product into an ObjectRef holder that the caller passes in. onSuccess goes from the
 * main offering to its product list and reads the entry at productIndex. onError empties the
 * holder and asks for offerings again with a new lookup carrying the same holder, index and
 * activity, so a later success fills the same slot.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WashingtonLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves the product at productIndex of the main offering and writes its Qonversion ID into
 * result.element.
 */
public final class WashingtonProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final WashingtonLotto activity;
    /**
     * Result slot shared with the caller and passed unchanged to each retry lookup.
     */
    public final ObjectRef<String> result;

    public WashingtonProductLookup(ObjectRef<String> result, int productIndex, WashingtonLotto activity) {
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
                // productIndex must be within the list bounds, because List.get throws past the
                // end. Example: six products permit indexes 0 through 5.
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

        // Null is written when the main offering, the product list or the picked product is
        // missing.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        WashingtonLotto lotto = this.activity;
        index = this.productIndex;
        // Throws NullPointerException on a null activity before the holder is reset or a retry
        // sent.
        Objects.requireNonNull(lotto);
        // Retry the lookup with the same holder
        ObjectRef ref = this.result;
        // Cleared so an earlier ID does not remain while the repeated request is pending.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new WashingtonProductLookup(ref, index, lotto)));
        String value = (String) ref.element;
    }
}
