/*
 * Requests the Qonversion offerings and records the ID of the product at productIndex in the main
 * offering into a holder shared with the caller. onSuccess follows main offering, then product
 * list, then the indexed product, and any null along the way leaves the stored result null.
 * onError resets the holder to an empty string and issues a fresh offerings request with another
 * callback of this class over the same holder and index.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OhioClassicLotto;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class OhioProductIdCallback implements QonversionOfferingsCallback {
    public final int productIndex;
    public final OhioClassicLotto lottoActivity;
    /**
     * Passed unchanged into each retry callback, which lets the caller keep one reference across
     * all attempts.
     */
    public final ObjectRef<String> productIdHolder;

    public OhioProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, OhioClassicLotto lottoActivity) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.lottoActivity = lottoActivity;
    }

    @Override // com.qonversion.android.sdk.QonversionOfferingsCallback
    public void onSuccess(QOfferings offerings) {
        QOffering mainOffering = offerings.getMain();
        ObjectRef<String> holder = this.productIdHolder;
        String str = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                List<QProduct> list = products;
                int i = this.productIndex;
                // A productIndex beyond the list length causes List.get to throw
                // IndexOutOfBoundsException before anything is stored.
                QProduct product = list.get(i);
                if (product != null) {
                    str = product.getQonversionID();
                }
            }
        }
        holder.element = str;
    }

    @Override // com.qonversion.android.sdk.QonversionOfferingsCallback
    public void onError(QonversionError error) {
        OhioClassicLotto ohioClassicLotto = this.lottoActivity;
        int i = this.productIndex;
        // Request the offerings again with the same holder
        ObjectRef<String> productIdHolder = this.productIdHolder;
        // The empty string stands in the holder until the repeated request writes an ID or null.
        productIdHolder.element = "";
        Qonversion.offerings(new OhioProductIdCallback(productIdHolder, i, ohioClassicLotto));
        String productId = productIdHolder.element;
    }
}
