package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VermontGimme5;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

/**
 * Stores the Qonversion ID of the product at productIndex in the main offering in productIdHolder.
 */
public final class VermontGimme5OfferingCallback implements QonversionOfferingsCallback {

    public final VermontGimme5 activity;
    public final s_2<String> productIdHolder;
    public final int productIndex;

    public VermontGimme5OfferingCallback(s_2<String> productIdHolder, int productIndex, VermontGimme5 vermontGimme5) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = vermontGimme5;
    }

    /**
     * Repeats the offerings request with a new callback; further errors land here again, so
     * requests go on while they keep failing.
     */
    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");

        int productIndex = this.productIndex;
        int num = activity.ZERO;
        // Throws NullPointerException before retrying when activity is null.
        Objects.requireNonNull(activity);

        // The retry writes into this new holder, not the caller's productIdHolder.
        s_2 productIdHolder = new s_2();
        productIdHolder.k = "";

        // Requests the offerings again with a fresh holder
        Qonversion.offerings(new VermontGimme5OfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.k;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering offering;
        c00.i(offerings, "offerings");

        offering = offerings.getMain();

        // No main offering or no product list leaves null in the holder.
        if (offering != null) {

            List<QProduct> products = offering.getProducts();

            if (products != null) {
                // productIndex must be below the list size or get() throws
                // IndexOutOfBoundsException; a null entry gives null.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.k = (product == null) ? null : product.getQonversionID();
            } else {
                String nullValue = null;
                this.productIdHolder.k = nullValue;
            }

        } else {

            String defaultValue = null;
            this.productIdHolder.k = defaultValue;

        }

    }
}
