package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewYorkTake5;
import l7.s_2;

import java.util.List;
import java.util.Objects;

import app.crypto.c00;

/**
 * Stores the Qonversion ID of the main offering's product at productIndex in productIdRef.k.
 */
public final class NewYorkTake5ProductIdCallback implements QonversionOfferingsCallback {
    public final s_2<String> productIdRef;

    public final int productIndex;

    public final NewYorkTake5 activity;

    public NewYorkTake5ProductIdCallback(s_2<String> productIdRef, int productIndex, NewYorkTake5 newYorkTake5) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = newYorkTake5;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        c00.i(qonversionError, "error");
        final int zero = NewYorkTake5.ZERO;
        NewYorkTake5 newYorkTake5 = this.activity;
        int i = this.productIndex;
        Objects.requireNonNull(newYorkTake5);

        // Retry the offerings request with a fresh result holder
        s_2<String> retryRef = new s_2<>();
        String str = "";
        retryRef.k = str;

        // Every error issues one more request. That request writes only to retryRef, not to
        // productIdRef.
        Qonversion.offerings(new NewYorkTake5ProductIdCallback(retryRef, i, newYorkTake5));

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
                // An out-of-range productIndex throws IndexOutOfBoundsException here.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null when the main offering, its product list or the selected entry is absent.
        this.productIdRef.k = productId;
    }
}
