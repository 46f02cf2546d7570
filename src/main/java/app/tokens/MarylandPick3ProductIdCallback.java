package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MarylandPick3;
import l7.s_2;

import java.util.List;
import java.util.Objects;

import app.crypto.c00;

/**
 * Resolves the main offering's product at productIndex and stores its Qonversion ID in
 * productIdRef.k.
 */
public final class MarylandPick3ProductIdCallback implements QonversionOfferingsCallback {
    public final s_2<String> productIdRef;

    public final int productIndex;

    public final MarylandPick3 activity;

    public MarylandPick3ProductIdCallback(s_2<String> productIdRef, int productIndex, MarylandPick3 marylandPick3) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = marylandPick3;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        c00.i(qonversionError, "error");
        final int baseIndex = MarylandPick3.BASE_INDEX;
        MarylandPick3 marylandPick3 = this.activity;
        int i = this.productIndex;
        Objects.requireNonNull(marylandPick3);

        // Retry the offerings request with a fresh result holder
        s_2<String> retryRef = new s_2<>();
        String str = "";
        retryRef.k = str;

        // Every failure triggers another request. Its result goes to retryRef, not to this
        // productIdRef.
        Qonversion.offerings(new MarylandPick3ProductIdCallback(retryRef, i, marylandPick3));


        String verifiedGoogleToken = (String) retryRef.k;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        c00.i(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // An index outside the list throws IndexOutOfBoundsException rather than returning
                // null.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null if the main offering, its product list or that entry is missing.
        this.productIdRef.k = productId;
    }
}
