/*
 * Pulls the Qonversion ID of a single product out of the main offering, choosing it by index, and
 * leaves the result in an ObjectRef that the caller keeps a reference to. onSuccess writes the ID
 * or null. onError empties the holder and starts the same request again with an equivalent
 * callback, so the holder is filled only once a request succeeds.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MontanaLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class MontanaLuckyForLifeOfferingsCallback implements QonversionOfferingsCallback {
    public final MontanaLuckyForLife activity;
    public final int index;
    /**
     * The caller's result slot; its element ends as an ID, null when nothing matched, or empty
     * while a retry runs.
     */
    public final ObjectRef<String> holder;

    public MontanaLuckyForLifeOfferingsCallback(ObjectRef<String> holder, int index, MontanaLuckyForLife activity) {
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
            // An index past the end makes List.get throw instead of returning null, so only
            // in-range positions reach getQonversionID.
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
        // The empty string replaces whatever was there, so a reader checking during a retry sees
        // neither an old ID nor null.
        result.element = "";
        // A later success fills this.holder, the caller's holder. Every further error
        // triggers another request.
        Qonversion.offerings(new MontanaLuckyForLifeOfferingsCallback(result, this.index, this.activity));
    }
}
