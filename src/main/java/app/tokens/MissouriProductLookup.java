/*
 * Serves the Qonversion offerings callback for a MissouriLotto screen, copying the Qonversion ID
 * of one product into an ObjectRef holder that the caller passed in. onSuccess descends from the
 * main offering through its product list to the element at productIndex. onError empties the
 * holder and sends a new offerings request through a new lookup carrying the same holder, index
 * and activity, so results from any retry land in the one shared slot.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MissouriLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Gets the product at productIndex from the main offering and writes its Qonversion ID into
 * result.element.
 */
public final class MissouriProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final MissouriLotto activity;
    /**
     * Output holder handed in by the caller and passed on unchanged to each retry instance.
     */
    public final ObjectRef<String> result;

    public MissouriProductLookup(ObjectRef<String> result, int productIndex, MissouriLotto activity) {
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
                // productIndex has to fall within the list, since List.get throws past the end.
                // Example: with five products, index 4 is the highest allowed.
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

        // Null is stored whenever the main offering, the product list or the selected product is
        // missing.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        int option = MissouriLotto.defaultCount;
        MissouriLotto lotto = this.activity;
        index = this.productIndex;
        // Throws NullPointerException on a null activity before anything is written or requested.
        Objects.requireNonNull(lotto);
        // Retry the lookup with this callback's own holder
        ObjectRef ref = this.result;
        // Cleared so the previous run's ID is gone while the repeated request is in flight.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new MissouriProductLookup(ref, index, lotto)));
        String value = (String) ref.element;
    }
}
