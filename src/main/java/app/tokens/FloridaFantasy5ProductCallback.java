/*
 * Fetches Qonversion offerings and puts one product id into an ObjectRef owned by the caller.
 * onSuccess walks from the main offering to its product list, then to the product at productIndex.
 * onError blanks the holder and passes a new callback with the same holder, index and activity to
 * Qonversion.offerings, so whichever callback runs last sets the value.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.FloridaFantasy5;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Offerings callback for [FloridaFantasy5]. Stores the Qonversion id of
 * the main offering's product at [productIndex]; on error the offerings
 * request is made again with the same holder.
 */
public final class FloridaFantasy5ProductCallback implements QonversionOfferingsCallback {
    /**
     * Shared with the caller and every retry callback. It holds an id after a hit, null after a
     * success that finds nothing, and "" after an error until a later success.
     */
    public final ObjectRef<String> holder;
    public final int productIndex;
    public final FloridaFantasy5 activity;

    @Override
    public void onError(QonversionError error) {
        ObjectRef<String> retryHolder = this.holder;
        retryHolder.element = "";
        Qonversion.offerings(new FloridaFantasy5ProductCallback(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }

    public FloridaFantasy5ProductCallback(ObjectRef<String> holder, int productIndex, FloridaFantasy5 activity) {
        this.holder = holder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        QOffering main = offerings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // productIndex must lie in 0..size-1, or List.get throws; with products [a, b] and
                // index 0, a's id is stored.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        holder.element = productId;
    }
}
