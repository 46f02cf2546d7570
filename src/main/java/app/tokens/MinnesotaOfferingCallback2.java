/*
 * Takes the outcome of a Qonversion offerings request for a MinnesotaLuckyForLife screen and puts
 * the Qonversion ID of one product from the main offering into an ObjectRef shared with the
 * caller. Success reads the product at the stored index. Failure blanks the holder and starts
 * another request, with a new callback bound to the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MinnesotaLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class MinnesotaOfferingCallback2 implements QonversionOfferingsCallback {
    /**
     * Position in the main offering's product list; a value at or past the list size makes
     * List.get throw IndexOutOfBoundsException.
     */
    public final int productIndex;
    public final MinnesotaLuckyForLife activity;
    /**
     * Holds null when the lookup finds nothing, an empty string after a failure, otherwise the
     * found ID.
     */
    public final ObjectRef<String> resultHolder;

    public MinnesotaOfferingCallback2(ObjectRef<String> resultHolder, int productIndex, MinnesotaLuckyForLife activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering mainOffering = offerings.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Set on every path, so an offering without a main entry clears an earlier ID to null.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // Cleared before the retry so the holder no longer shows a stale ID while the new request
        // is pending.
        retryHolder.element = "";
        Qonversion.offerings(new MinnesotaOfferingCallback2(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
