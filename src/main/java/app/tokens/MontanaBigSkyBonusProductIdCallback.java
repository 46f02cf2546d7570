/*
 * Reads the main offering from a Qonversion offerings response, takes the product at productIndex
 * and saves its Qonversion ID into the shared productIdRef. When the request fails, it sets
 * productIdRef to "" and retries with a new callback holding the same three values, so every
 * attempt reports to one holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MontanaBigSkyBonus;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Writes the Qonversion ID of the product at productIndex in the main offering to productIdRef.element.
 */
public final class MontanaBigSkyBonusProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Holds the outcome: the ID, null, or "" after a failure.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Forwarded to the retry; not otherwise read.
     */
    public final MontanaBigSkyBonus activity;

    public MontanaBigSkyBonusProductIdCallback(ObjectRef<String> productIdRef, int productIndex, MontanaBigSkyBonus montanaBigSkyBonus) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = montanaBigSkyBonus;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        MontanaBigSkyBonus montanaBigSkyBonus = this.activity;
        int i = this.productIndex;
        // A null activity throws here and stops the retry.
        Objects.requireNonNull(montanaBigSkyBonus);

        // Retry the offerings request with this callback's own result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        retryRef.element = str;


        // Each failure starts another request. Its result lands in retryRef, which is this
        // callback's productIdRef.
        Qonversion.offerings(new MontanaBigSkyBonusProductIdCallback(retryRef, i, montanaBigSkyBonus));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        // A response without a main offering leaves null in the holder.
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // productIndex 0 means the first product; an index beyond the list throws before
                // the holder is set.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Overwrites the "" placed by a prior failure.
        this.productIdRef.element = productId;
    }
}
