package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IndianaCash5;

import java.util.List;

import app.crypto.c00;

/**
 * Fetches the Qonversion ID of the product at productIndex from the main offering into
 * resultHolder.
 */
public final class IndianaProductIdCallback implements QonversionOfferingsCallback {
    public final l7.s_2<String> resultHolder;
    public final int productIndex;
    public final IndianaCash5 activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        c00.i(qonversionError, "error");
        IndianaCash5 from = activity;
        int index = productIndex;
        IndianaCash5 instance = from;
        int i = IndianaCash5.ZERO;
        // Retry fetching the offerings with a fresh result holder
        l7.s_2<String> ref = new l7.s_2<>();
        // The retry's holder is new and starts as an empty string; the result goes there, not into
        // this resultHolder.
        ref.k = "";
        Qonversion.offerings(new IndianaProductIdCallback(ref, index, instance));
        String result = (String) ref.k;
    }

    public IndianaProductIdCallback(l7.s_2<String> resultHolder, int productIndex, IndianaCash5 activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(QOfferings qOfferings) {
        c00.i(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        // Null unless a main offering, a product list and a non-null entry all exist.
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // productIndex has to be within the list's bounds, or get throws
                // IndexOutOfBoundsException.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Set on each success, possibly to null.
        resultHolder.k = productId;
    }
}
