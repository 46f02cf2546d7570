/*
 * Fetches the Qonversion offerings and writes the Qonversion ID of the product at a fixed position
 * in the main offering into an ObjectRef shared with the caller. onSuccess writes that ID, or null
 * when the main offering, its product list or the product at that position is null. onError writes
 * an empty string, then requests the offerings again with a new callback that holds the same
 * holder, index and GeorgiaCash4Life reference.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.GeorgiaCash4Life;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class GeorgiaCash4LifeProductIdCallback implements QonversionOfferingsCallback {

    public final ObjectRef<String> holder;
    /**
     * Zero-based position in the main offering's product list; an index at or past the list size
     * makes List.get throw IndexOutOfBoundsException.
     */
    public final int index;
    public final GeorgiaCash4Life life;

    public GeorgiaCash4LifeProductIdCallback(ObjectRef<String> holder, int index, GeorgiaCash4Life life) {
        this.holder = holder;
        this.index = index;
        this.life = life;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering qOffering = offerings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: with products [A, B] and index 1, B is picked and B's Qonversion ID
                // ends up in the holder.
                QProduct product = products.get(index);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        holder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again; the result goes to the same holder
        ObjectRef<String> retryHolder = this.holder;
        // Each failure repeats this reset and retry, so this chain of callbacks leaves "" in the
        // holder until some later request reaches onSuccess.
        retryHolder.element = "";
        Qonversion.offerings(new GeorgiaCash4LifeProductIdCallback(retryHolder, index, life));
    }
}
