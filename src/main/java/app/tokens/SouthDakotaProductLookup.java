package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.SouthDakotaCash;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

/**
 * Looks up the product at productIndex in the main offering and stores its Qonversion ID in
 * result.k.
 */
public final class SouthDakotaProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final SouthDakotaCash activity;
    public final s_2<String> result;

    public SouthDakotaProductLookup(s_2<String> result, int productIndex, SouthDakotaCash activity) {
        this.result = result;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        c00.i(offerings, "offerings");
        QOffering main = offerings.getMain();
        s_2<String> target = this.result;
        List products;
        QProduct product;
        String productId;
        if (main != null) {
            products = main.getProducts();
            if (products != null) {
                // productIndex has to be inside the product list's bounds. List.get throws for an
                // out-of-range index and does not return null.
                product = (QProduct) products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                } else {
                    productId = null;
                }
            } else {
                productId = null;
            }
        } else {
            productId = null;
        }

        // If the main offering, its products or the chosen product is absent, null is stored.
        target.k = productId;
    }

    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");

        int index;
        int option = SouthDakotaCash.defaultValue;
        SouthDakotaCash cash = this.activity;
        index = this.productIndex;
        Objects.requireNonNull(cash);
        // Retry the lookup with a fresh holder
        s_2 ref = new s_2();
        ref.k = "";
        // Each error issues another request with the same index and activity, so a lasting failure
        // keeps re-requesting.
        Qonversion.offerings((QonversionOfferingsCallback) (new SouthDakotaProductLookup(ref, index, cash)));
        String value = (String) ref.k;
    }
}
