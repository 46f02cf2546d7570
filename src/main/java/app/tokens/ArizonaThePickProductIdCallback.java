/*
 * Looks up one product's Qonversion ID in the main offering and leaves it in a string holder
 * shared with the code that created the callback. onSuccess writes the ID, or null when the
 * offering, list or product is missing. onError blanks the holder and sends a new offerings
 * request whose callback reuses the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ArizonaThePick;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Puts the Qonversion ID of the main offering's product at productIndex into productIdRef.element.
 */
public final class ArizonaThePickProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Shared with every retry callback, so all attempts report to one place.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Used only to build the retry callback.
     */
    public final ArizonaThePick activity;

    public ArizonaThePickProductIdCallback(ObjectRef<String> productIdRef, int productIndex, ArizonaThePick arizonaThePick) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = arizonaThePick;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        ArizonaThePick arizonaThePick = this.activity;
        int i = this.productIndex;
        // A null activity throws here, before the holder is cleared or a retry is sent.
        Objects.requireNonNull(arizonaThePick);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Readers see "" between a failure and the next result.
        retryRef.element = str;


        // Every error triggers one more request. Its result is written to retryRef, that is this
        // productIdRef.
        Qonversion.offerings(new ArizonaThePickProductIdCallback(retryRef, i, arizonaThePick));

        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // With products [a, b] and productIndex 1, b is read; an index past the end throws
                // and the holder is left unchanged.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }
}
