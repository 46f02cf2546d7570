/*
 * Resolves the Qonversion ID of one product, selected by productIndex from the main offering, and
 * writes it into an ObjectRef shared with the creator of this callback. A successful response
 * stores the ID or null. A failure stores "" and sends another offerings request through a new
 * callback that shares the same ObjectRef, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WestVirginiaLottoAmerica;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves the product at productIndex in the main offering and stores its Qonversion ID in
 * productIdRef.element.
 */
public final class WestVirginiaLottoAmericaProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Single result slot across the original request and each retry.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Used only for the null check and the retry callback.
     */
    public final WestVirginiaLottoAmerica activity;

    public WestVirginiaLottoAmericaProductIdCallback(ObjectRef<String> productIdRef, int productIndex, WestVirginiaLottoAmerica westVirginiaLottoAmerica) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = westVirginiaLottoAmerica;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        final int zeroValue = WestVirginiaLottoAmerica.ZERO_VALUE;
        WestVirginiaLottoAmerica westVirginiaLottoAmerica = this.activity;
        int i = this.productIndex;
        // A null activity throws here, so neither the reset nor the retry runs.
        Objects.requireNonNull(westVirginiaLottoAmerica);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Any ID from an earlier success is replaced by "".
        retryRef.element = str;


        // Each failure sends another request. Its result goes to retryRef, which is this
        // callback's productIdRef.
        Qonversion.offerings(new WestVirginiaLottoAmericaProductIdCallback(retryRef, i, westVirginiaLottoAmerica));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        // A missing main offering or product list leaves null, and null is stored.
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // Zero-based: productIndex 1 on products [p, q] reads q, and 2 throws before
                // anything is written.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }
}
