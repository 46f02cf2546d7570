/*
 * Finds the product at a given index in the main offering and puts its Qonversion ID into an
 * ObjectRef the caller shares. On success the ID, or null, is written. On error the ObjectRef gets
 * "" and one more offerings request is made through a new callback bound to the same ObjectRef,
 * index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.TennesseeCash4Life;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion ID of the main offering's product at productIndex in productIdRef.element.
 */
public final class TennesseeCash4LifeProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Also the result slot of every retry callback.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Null-checked, then passed to the retry.
     */
    public final TennesseeCash4Life activity;

    public TennesseeCash4LifeProductIdCallback(ObjectRef<String> productIdRef, int productIndex, TennesseeCash4Life tennesseeCash4Life) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = tennesseeCash4Life;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        TennesseeCash4Life tennesseeCash4Life = this.activity;
        int i = this.productIndex;
        // Throws on a null activity, so no retry is made.
        Objects.requireNonNull(tennesseeCash4Life);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Replaces any earlier ID with "" while the retry runs.
        retryRef.element = str;


        // Every failure issues one more request with the same index. That request writes only to
        // retryRef, which is productIdRef.
        Qonversion.offerings(new TennesseeCash4LifeProductIdCallback(retryRef, i, tennesseeCash4Life));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        // Without a main offering or product list, null reaches the holder.
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // Zero-based index; an out-of-range value throws IndexOutOfBoundsException and
                // skips the write.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null is stored as well as a real ID.
        this.productIdRef.element = productId;
    }
}
