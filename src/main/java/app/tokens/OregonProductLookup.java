/*
 * Works as the Qonversion offerings callback for an OregonLuckyLines screen, placing the
 * Qonversion ID of one product into an ObjectRef holder supplied by the caller. On success it
 * follows main offering, then products, then the entry at productIndex. On error it clears the
 * holder and requests offerings again with a fresh lookup sharing the same holder, index and
 * activity, so a later success still fills the caller's slot.
 */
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

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up the product at productIndex in the main offering and writes its Qonversion ID into
 * result.element.
 */
public final class OregonProductLookup implements QonversionOfferingsCallback {
    public final int productIndex;
    public final OregonLuckyLines activity;
    /**
     * Caller's result slot, reused by each retry so all attempts write to one place.
     */
    public final ObjectRef<String> result;

    public OregonProductLookup(ObjectRef<String> result, int productIndex, OregonLuckyLines activity) {
        this.result = result;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        ObjectRef<String> target = this.result;
        List products;
        QProduct product;
        String productId;
        if (main != null) {
            products = main.getProducts();
            if (products != null) {
                // Valid indexes run from 0 to size minus 1; anything larger makes List.get throw.
                // Example: three products allow indexes 0, 1 and 2.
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

        // Stores null when the main offering, its product list or the chosen product is absent.
        target.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int index;
        OregonLuckyLines lines = this.activity;
        index = this.productIndex;
        // A null activity triggers NullPointerException here, before the holder is reset.
        Objects.requireNonNull(lines);
        // Retry the lookup with this callback's own holder
        ObjectRef ref = this.result;
        // Emptied ahead of the new request so no earlier ID lingers until the retry succeeds.
        ref.element = "";
        Qonversion.offerings((QonversionOfferingsCallback) (new OregonProductLookup(ref, index, lines)));
        String value = (String) ref.element;
    }
}
