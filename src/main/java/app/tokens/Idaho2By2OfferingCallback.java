/*
 * Fills a caller-owned ObjectRef with the Qonversion ID of the product at a fixed position in the
 * main offering. onSuccess reads the main offering's product list, picks the entry at productIndex
 * and stores its ID, storing null instead when no main offering, no list or a null product comes
 * back. onError clears the holder to an empty string and starts a fresh offerings request whose
 * callback shares the same holder, index and activity, so the caller keeps watching one holder
 * across attempts.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.Idaho2By2;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class Idaho2By2OfferingCallback implements QonversionOfferingsCallback {

    public final Idaho2By2 activity;
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public Idaho2By2OfferingCallback(ObjectRef<String> productIdHolder, int productIndex, Idaho2By2 idaho2By2) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = idaho2By2;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;

        Idaho2By2 activity = this.activity;
        // Throws NullPointerException on a null activity before the holder is reset, so in that
        // case the holder keeps its previous value.
        Objects.requireNonNull(activity);

        // Results of the retry go into this holder, which is the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        String defaultValue = "";
        productIdHolder.element = defaultValue;

        // Requests the offerings again with the same holder
        Qonversion.offerings(new Idaho2By2OfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering mainOffering;
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        mainOffering = offerings.getMain();

        if (mainOffering != null) {

            List<QProduct> products = mainOffering.getProducts();

            if (products != null) {
                // For example, index 1 over products [A, B, C] picks B and stores B's Qonversion
                // ID.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String nullValue = null;
                this.productIdHolder.element = nullValue;
            }

        } else {

            String defaultValue = null;
            this.productIdHolder.element = defaultValue;

        }

    }
}
