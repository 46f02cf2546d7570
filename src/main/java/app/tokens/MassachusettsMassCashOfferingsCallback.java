/*
 * Fetches the Qonversion offerings and extracts the ID of one product, selected by list position
 * within the main offering, into an ObjectRef held by the code that created the callback. Success
 * writes the ID, or null when the offering, list or product is missing. Failure empties the holder
 * and issues a new offerings request with a fresh callback bound to the same holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MassachusettsMassCash;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class MassachusettsMassCashOfferingsCallback implements QonversionOfferingsCallback {
    public final MassachusettsMassCash activity;
    public final int index;
    /**
     * Mutable Kotlin reference whose element carries the result back to the caller after the
     * asynchronous call.
     */
    public final ObjectRef<String> holder;

    public MassachusettsMassCashOfferingsCallback(ObjectRef<String> holder, int index, MassachusettsMassCash activity) {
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
            // Null checks cover a missing offering, list or product, but index still has to be
            // within the list bounds.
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
        // Reset before re-requesting, so the element reads as an empty string rather than a stale
        // ID or null until the retry answers.
        result.element = "";
        // Success on this retry lands in the same holder, this.holder. Each further error
        // starts another request.
        Qonversion.offerings(new MassachusettsMassCashOfferingsCallback(result, this.index, this.activity));
    }
}
