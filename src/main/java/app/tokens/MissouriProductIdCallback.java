package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MissouriCash4Life;

import java.util.List;

import app.crypto.c00;

/**
 * Writes into resultHolder the Qonversion ID of the main offering's product at productIndex.
 */
public final class MissouriProductIdCallback implements QonversionOfferingsCallback {
    public final l7.s_2<String> resultHolder;
    public final int productIndex;
    public final MissouriCash4Life activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        c00.i(qonversionError, "error");
        MissouriCash4Life from = activity;
        int index = productIndex;
        MissouriCash4Life instance = from;
        int i = MissouriCash4Life.DEFAULT_VALUE;
        // Retry fetching the offerings with a fresh result holder
        l7.s_2<String> ref = new l7.s_2<>();
        // The retry has its own holder, starting as an empty string; its result does not reach
        // this resultHolder.
        ref.k = "";
        Qonversion.offerings(new MissouriProductIdCallback(ref, index, instance));
        String result = (String) ref.k;
    }

    public MissouriProductIdCallback(l7.s_2<String> resultHolder, int productIndex, MissouriCash4Life activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(QOfferings qOfferings) {
        c00.i(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        // Left null if the main offering, its products, or the chosen product is missing.
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // get throws IndexOutOfBoundsException when productIndex is beyond the list.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Assigned on each success, possibly as null.
        resultHolder.k = productId;
    }
}
