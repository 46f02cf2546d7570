package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WashingtonLotto;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

/**
 * Resolves the product at productIndex of the main offering and writes its Qonversion ID into
 * result.k.
 */
public final class WashingtonProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final WashingtonLotto activity;
    public final s_2<String> result;

    public WashingtonProductLookup(s_2<String> result, int productIndex, WashingtonLotto activity) {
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
                // The index must be within the list. List.get throws when it is out of range
                // instead of yielding null.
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

        // Null is written when the main offering, its product list or the product at that index is
        // missing.
        target.k = productId;
    }

    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");

        int index;
        int option = WashingtonLotto.defaultValue;
        WashingtonLotto lotto = this.activity;
        index = this.productIndex;
        Objects.requireNonNull(lotto);
        // Retry the lookup with a fresh holder
        s_2 ref = new s_2();
        ref.k = "";
        // Any error triggers a further request with the same index and activity, so continued
        // failures keep requesting.
        Qonversion.offerings((QonversionOfferingsCallback) (new WashingtonProductLookup(ref, index, lotto)));
        String value = (String) ref.k;
    }
}
