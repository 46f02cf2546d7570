/*
 * Fetches the main offering's product at productIndex and records its Qonversion ID in an
 * ObjectRef the caller also holds. Errors reset that ObjectRef to "" and queue another offerings
 * request through a new instance with identical fields, so each failure leads to one more request.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.GeorgiaCash4;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion ID of the main offering's product at productIndex in productIdRef.element.
 */
public final class GeorgiaCash4ProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Result slot; it holds "" after a failure and the ID or null after a success.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Only checked for null and handed to the retry callback.
     */
    public final GeorgiaCash4 activity;

    public GeorgiaCash4ProductIdCallback(ObjectRef<String> productIdRef, int productIndex, GeorgiaCash4 georgiaCash4) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = georgiaCash4;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        final int initialValue = GeorgiaCash4.initialValue;
        GeorgiaCash4 georgiaCash4 = this.activity;
        int i = this.productIndex;
        // Throws NullPointerException when the activity is null, so no retry starts.
        Objects.requireNonNull(georgiaCash4);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Any ID from an earlier success is replaced here.
        retryRef.element = str;

        // Every failure issues another request with the same index. Its result lands in retryRef,
        // that is, in productIdRef.
        Qonversion.offerings(new GeorgiaCash4ProductIdCallback(retryRef, i, georgiaCash4));

        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        // A missing main offering or product list leaves productId null, and null is what gets
        // stored.
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // An out-of-range productIndex throws IndexOutOfBoundsException before the holder
                // is written.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }
}
