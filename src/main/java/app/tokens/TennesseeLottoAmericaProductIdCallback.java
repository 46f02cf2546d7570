/*
 * Stores in a shared ObjectRef the Qonversion ID of the main offering's product at productIndex.
 * onSuccess walks the offering, product list and product, writing the ID or null. onError writes
 * "" and sends a fresh offerings request with a callback that reuses this ObjectRef, index and
 * activity, so every retry reports to one holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.TennesseeLottoAmerica;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Puts the Qonversion ID of the main offering's product at productIndex into productIdRef.element.
 */
public final class TennesseeLottoAmericaProductIdCallback implements QonversionOfferingsCallback {
    /**
     * One holder for the first request and every retry.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Passed through to the retry after a null check.
     */
    public final TennesseeLottoAmerica activity;

    public TennesseeLottoAmericaProductIdCallback(ObjectRef<String> productIdRef, int productIndex, TennesseeLottoAmerica tennesseeLottoAmerica) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = tennesseeLottoAmerica;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        TennesseeLottoAmerica tennesseeLottoAmerica = this.activity;
        int i = this.productIndex;
        // A null activity throws here, before the reset or retry.
        Objects.requireNonNull(tennesseeLottoAmerica);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // The holder reads "" until a later onSuccess writes.
        retryRef.element = str;

        // Every error triggers one more request. Its result is written to retryRef, that is, this
        // productIdRef.
        Qonversion.offerings(new TennesseeLottoAmericaProductIdCallback(retryRef, i, tennesseeLottoAmerica));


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
                // For a list of four products, indices 0 to 3 are valid; 4 throws and the holder
                // is not written.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null is written when any lookup step found nothing.
        this.productIdRef.element = productId;
    }
}
