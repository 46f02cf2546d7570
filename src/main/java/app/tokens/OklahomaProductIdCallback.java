/*
 * Finds the Qonversion ID of the product at a set index of the main offering via an async
 * Qonversion.offerings call and publishes it in an ObjectRef shared with its creator. onError
 * clears the holder to an empty string and requests offerings again through a new instance that
 * keeps the holder, index and OklahomaPick3 reference.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.OklahomaPick3;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class OklahomaProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Index into the main offering's product list, used by List.get without a check, so it must be
     * within 0 to size minus one; 0 means the first product.
     */
    public final int position;
    public final OklahomaPick3 manager;
    public final ObjectRef<String> productIdHolder;

    public OklahomaProductIdCallback(ObjectRef<String> productIdHolder, int position, OklahomaPick3 manager) {
        this.productIdHolder = productIdHolder;
        this.position = position;
        this.manager = manager;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        QOffering mainOffering = offerings.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> productList = mainOffering.getProducts();
            if (productList != null) {
                // When the offering, its list or the entry at this index is null, productId keeps
                // its null and the holder receives null, so a missing product is signalled by
                // null.
                QProduct product = productList.get(position);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Stays null when no product is found at the position
        productIdHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        // Retry the offerings request with the same holder for the same position
        ObjectRef<String> productIdHolder = this.productIdHolder;
        productIdHolder.element = "";
        int position = this.position;
        OklahomaPick3 manager = this.manager;

        Qonversion.offerings(new OklahomaProductIdCallback(productIdHolder, position, manager));
        String productId = productIdHolder.element;
    }
}
