/*
 * Pulls one product's Qonversion ID out of the main offering for a TennesseeCash3 activity,
 * returning it through a holder the caller supplied. onSuccess sets the holder to the ID, or to
 * null when the main offering, its product list or the product at productIndex is missing. onError
 * sets it to "" and sends a new offerings request with a callback over the same holder, index and
 * activity. Each failure thus adds one request, and a success ends the chain.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.TennesseeCash3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class TennesseeCash3OfferingCallback implements QonversionOfferingsCallback {

    /**
     * One box shared by the caller and every retry callback. Only its element changes.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> result;
    /**
     * Index into the main offering's products, counted from 0.
     */
    public final int productIndex;
    public final TennesseeCash3 activity;

    public TennesseeCash3OfferingCallback(kotlin.jvm.internal.Ref.ObjectRef<String> objectRef, int productIndex, TennesseeCash3 tennesseeCash3) {
        this.result = objectRef;
        this.productIndex = productIndex;
        this.activity = tennesseeCash3;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        kotlin.jvm.internal.Ref.ObjectRef<String> objectRef = this.result;
        String qonversionID = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // List.get throws IndexOutOfBoundsException when the index is out of range, for
                // example 6 with six products.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    qonversionID = product.getQonversionID();
                }
            }
        }
        // Written on success whether or not a product was found, so "" from an earlier error does
        // not survive.
        objectRef.element = qonversionID;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        TennesseeCash3 activity = this.activity;
        int productIndex = this.productIndex;
        // NullPointerException is thrown here for a null activity, ahead of the reset and the
        // retry.
        Objects.requireNonNull(activity);
        kotlin.jvm.internal.Ref.ObjectRef objectRef = this.result;
        objectRef.element = "";
        // Every error starts another offerings request using the same holder seeded with "", namely
        // result.
        Qonversion.offerings(new TennesseeCash3OfferingCallback(objectRef, productIndex, activity));
        String value = (String) objectRef.element;
    }
}
