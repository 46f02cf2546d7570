/*
 * Fetches the product at a fixed index in the Qonversion main offering and writes its Qonversion
 * ID into an ObjectRef holder shared with the GeorgiaJumboBucksLotto caller. Qonversion.offerings
 * answers through onSuccess or onError. On error, the holder is set to an empty string and a new
 * callback with the same holder, index and activity is passed to another request.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.GeorgiaJumboBucksLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class GeorgiaProductIdCallback implements QonversionOfferingsCallback {
    public final ObjectRef<String> productIdRef;
    /**
     * Must be within 0 to size minus one of the main offering's product list, or List.get throws
     * IndexOutOfBoundsException in onSuccess.
     */
    public final int productIndex;
    public final GeorgiaJumboBucksLotto activity;

    public GeorgiaProductIdCallback(ObjectRef<String> stringRef, int index, GeorgiaJumboBucksLotto activity) {
        this.productIdRef = stringRef;
        this.productIndex = index;
        this.activity = activity;
    }

    /**
     * Yields null when the main offering, its product list or the indexed product is missing, and
     * the product's Qonversion ID otherwise. The result replaces whatever the holder held.
     */
    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering mainOffering = offerings.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Objects.requireNonNull(this.activity);
        // Requests the offerings again with the same result holder.
        ObjectRef<String> retryRef = this.productIdRef;
        // The empty string marks a pending retry, distinct from the null that onSuccess writes
        // when no product exists.
        retryRef.element = "";
        // The retry fills retryRef, which is productIdRef, so the caller's holder gets the result. A
        // retry that fails again ends up here and requests once more.
        Qonversion.offerings(new GeorgiaProductIdCallback(retryRef, this.productIndex, this.activity));
        String retryProductId = (String) retryRef.element;
    }
}
