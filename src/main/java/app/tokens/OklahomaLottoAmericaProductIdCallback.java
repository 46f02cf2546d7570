/*
 * Resolves one product ID for the OklahomaLottoAmerica screen from the main Qonversion offering.
 * The caller passes in a String holder and an index and reads the holder's element afterwards. On
 * success the product's Qonversion ID, or null, is written there. On error an empty string is
 * written and a new offerings request starts with a callback carrying the same holder, index and
 * activity, so every attempt reports into one holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OklahomaLottoAmerica;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores the Qonversion ID of the product at productIndex in the main offering into the holder,
 * for OklahomaLottoAmerica.
 */
public final class OklahomaLottoAmericaProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Shared by reference with the caller, who reads element; this class only writes it.
     */
    public final ObjectRef<String> holder;
    /**
     * Zero-based index into the main offering's product list, e.g. 1 is the second product.
     */
    public final int productIndex;
    /**
     * Handed unchanged to the callback created in onError.
     */
    public final OklahomaLottoAmerica activity;

    public OklahomaLottoAmericaProductIdCallback(ObjectRef<String> holder, int productIndex, OklahomaLottoAmerica activity) {
        this.holder = holder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        // A null offerings throws here, before anything is written to the holder.
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // productIndex must lie within the list, or get throws.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null with no main offering, no product list or no product at that index.
        this.holder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again; the result goes to the same holder
        ObjectRef<String> retryHolder = this.holder;
        // Empty marks a pending repeat request, distinct from the null stored when no product is
        // found.
        retryHolder.element = "";
        Qonversion.offerings(new OklahomaLottoAmericaProductIdCallback(retryHolder, this.productIndex, this.activity));
    }
}
