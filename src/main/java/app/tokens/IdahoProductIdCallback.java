/*
 * Looks up one product ID from the Qonversion main offering and leaves it in an ObjectRef that the
 * caller holds and reads later. onSuccess takes the product at productIndex from the main
 * offering's product list and stores its Qonversion ID. It stores null when the offering, the list
 * or that entry is missing. onError sets the holder to an empty string and requests offerings
 * again with a new callback built from the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IdahoCash;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class IdahoProductIdCallback implements QonversionOfferingsCallback {
    public final int productIndex;
    public final IdahoCash lottoActivity;
    /**
     * Shared with the caller and with every retry callback, so whichever callback runs last
     * decides the value.
     */
    public final ObjectRef<String> productIdHolder;

    public IdahoProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, IdahoCash lottoActivity) {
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
                // An index past the end of the list makes List.get throw
                // IndexOutOfBoundsException, and the holder is then left as it was.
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
        IdahoCash idahoCash = this.lottoActivity;
        int i = this.productIndex;
        // Request the offerings again with the same holder
        ObjectRef<String> productIdHolder = this.productIdHolder;
        // The holder reads an empty string between this error and the next result, unlike the null
        // that onSuccess writes when no product is found.
        productIdHolder.element = "";
        Qonversion.offerings(new IdahoProductIdCallback(productIdHolder, i, idahoCash));
        String productId = productIdHolder.element;
    }
}
