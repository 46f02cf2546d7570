/*
 * Receives the Qonversion offerings result for a ColoradoCash5 screen and copies the Qonversion ID
 * of one product into an ObjectRef holder shared with the caller. onSuccess walks from the main
 * offering to its product list to the entry at productIndex. onError clears the holder and starts
 * a new offerings request with a fresh lookup built from the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ColoradoCash5;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the product at productIndex from the main offering and puts its Qonversion ID into
 * result.element.
 */
public final class ColoradoProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final ColoradoCash5 activity;
    public final ObjectRef<String> result;

    public ColoradoProductLookup(ObjectRef<String> result, int productIndex, ColoradoCash5 activity) {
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
                // productIndex must lie inside the list, because List.get throws for an index past
                // the end instead of returning null. Example: with three products, index 2 reads
                // the last one.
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

        // A missing main offering, product list or product all reach this line as null, so a
        // reader of the holder must treat null as no ID.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        ColoradoCash5 cash = this.activity;
        index = this.productIndex;
        // Throws NullPointerException when no activity was supplied, before the holder is touched
        // or a retry is queued.
        Objects.requireNonNull(cash);
        // Retry the lookup with the same holder
        ObjectRef ref = this.result;
        // Cleared before the new request so the holder no longer carries an earlier value; the
        // retry's onSuccess overwrites it once offerings arrive.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new ColoradoProductLookup(ref, index, cash)));
        String value = (String) ref.element;
    }
}
