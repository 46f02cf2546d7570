/*
 * Reads the product at a given index of the main Qonversion offering and places its Qonversion ID
 * into an ObjectRef shared with the creator of the callback. When the SDK reports success, the ID
 * or null is written. When it reports an error, the holder is cleared to an empty string and a new
 * request is issued with a callback carrying the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NorthCarolinaLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class NorthCarolinaLuckyForLifeOfferingsCallback implements QonversionOfferingsCallback {
    public final NorthCarolinaLuckyForLife activity;
    public final int index;
    /**
     * Kotlin ObjectRef; writing element here is how the asynchronous result reaches the code that
     * holds the same reference.
     */
    public final ObjectRef<String> holder;

    public NorthCarolinaLuckyForLifeOfferingsCallback(ObjectRef<String> holder, int index, NorthCarolinaLuckyForLife activity) {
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
            // Example: index 0 reads the first product of the main offering. If the list is empty,
            // get(0) throws rather than leaving null.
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
        // Clearing first gives three distinct states: empty while retrying, null for nothing
        // found, an ID once a lookup succeeds.
        result.element = "";
        // Success on this retry goes to the same holder, this.holder. Each further error issues
        // another request.
        Qonversion.offerings(new NorthCarolinaLuckyForLifeOfferingsCallback(result, this.index, this.activity));
    }
}
