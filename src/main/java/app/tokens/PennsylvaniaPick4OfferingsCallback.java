/*
 * Obtains the Qonversion ID of one product from the main offering, located by its list index, and
 * hands it back through an ObjectRef the caller holds. Success stores the ID or null. An error
 * empties the holder and registers a replacement callback, with the same holder, index and
 * activity, on a new offerings request.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.PennsylvaniaPick4;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class PennsylvaniaPick4OfferingsCallback implements QonversionOfferingsCallback {
    public final PennsylvaniaPick4 activity;
    public final int index;
    /**
     * Shared result box; null, an empty string during a retry, or the product ID after a
     * successful lookup.
     */
    public final ObjectRef<String> holder;

    public PennsylvaniaPick4OfferingsCallback(ObjectRef<String> holder, int index, PennsylvaniaPick4 activity) {
        this.holder = holder;
        this.index = index;
        this.activity = activity;
    }

    @Override // com.qonversion.android.sdk.QonversionOfferingsCallback
    public void onSuccess(QOfferings offerings) {
        QProduct qProduct;
        QOffering main = offerings.getMain();
        String str = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            // The index has to be smaller than the number of products, because List.get throws on
            // an out-of-range position.
            if (products != null && (qProduct = products.get(this.index)) != null) {
                str = qProduct.getQonversionID();
            }
        }
        this.holder.element = str;
    }

    @Override // com.qonversion.android.sdk.QonversionOfferingsCallback
    public void onError(QonversionError error) {
        // Fetch the offerings again with the same holder
        ObjectRef<String> result = this.holder;
        // Writing an empty string first means the holder never keeps an earlier value while the
        // repeated request is outstanding.
        result.element = "";
        // A later success fills the same holder, this.holder. Each further error starts
        // another request.
        Qonversion.offerings(new PennsylvaniaPick4OfferingsCallback(result, this.index, this.activity));
    }
}
