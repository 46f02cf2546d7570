/*
 * Takes the Qonversion offerings result for an IndianaDaily3 screen and puts the Qonversion ID of
 * a single product into an ObjectRef holder that the caller also holds. On success it goes from
 * the main offering to its products to the entry at productIndex. On error it empties the holder
 * and asks for offerings again through a new lookup that shares the same holder, index and
 * activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IndianaDaily3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fetches the product at productIndex in the main offering and writes its Qonversion ID to
 * result.element.
 */
public final class IndianaProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final IndianaDaily3 activity;
    /**
     * Output slot shared with the caller and with every retry instance built in onError; this
     * callback returns nothing else.
     */
    public final ObjectRef<String> result;

    public IndianaProductLookup(ObjectRef<String> result, int productIndex, IndianaDaily3 activity) {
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
                // The index has to be below the list size, since List.get throws rather than
                // yielding null. Example: two products accept indexes 0 and 1 only.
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

        // Null here means the main offering, its product list or the chosen product was absent.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        IndianaDaily3 daily = this.activity;
        index = this.productIndex;
        // Rejects a null activity with NullPointerException before the retry is started.
        Objects.requireNonNull(daily);
        // Retry the lookup with the same holder
        ObjectRef ref = this.result;
        // Emptied so a stale ID from an earlier success is not left behind while the new request
        // is pending.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new IndianaProductLookup(ref, index, daily)));
        String value = (String) ref.element;
    }
}
