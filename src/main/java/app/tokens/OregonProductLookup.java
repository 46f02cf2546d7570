package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OregonLuckyLines;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

/**
 * Looks up the product at productIndex in the main offering and writes its Qonversion ID into
 * result.k.
 */
public final class OregonProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final OregonLuckyLines activity;
    public final s_2<String> result;

    public OregonProductLookup(s_2<String> result, int productIndex, OregonLuckyLines activity) {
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
                // productIndex must lie within the product list. List.get throws on an
                // out-of-range index rather than returning null.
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

        // Null is written whenever the main offering, its product list or that product is missing.
        target.k = productId;
    }

    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");

        int index;
        int option = OregonLuckyLines.FIRST_OPTION;
        OregonLuckyLines lines = this.activity;
        index = this.productIndex;
        Objects.requireNonNull(lines);
        // Retry the lookup with a fresh holder
        s_2 ref = new s_2();
        ref.k = "";
        // Every error sends one more request with the same index and activity, so repeated
        // failures keep requesting.
        Qonversion.offerings((QonversionOfferingsCallback) (new OregonProductLookup(ref, index, lines)));
        String value = (String) ref.k;
    }
}
