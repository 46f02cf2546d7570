/*
 * Reads one product identifier from the main offering into a Ref holder shared with whoever
 * created the callback. On success the holder gets the identifier at productIndex, or null when
 * the main offering, its product list or that entry is missing. On error the holder is reset and a
 * new request starts with a fresh callback over the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.DelawarePlay3;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DelawareProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final DelawarePlay3 activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        // A null error argument makes this throw before any retry is started.
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        DelawarePlay3 from = activity;
        int index = productIndex;
        DelawarePlay3 instance = from;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry gets the same holder preset to an empty string; its result lands there, in
        // this callback's resultHolder.
        ref.element = "";
        // The new callback's own onError repeats this step, so each further failure starts yet
        // another request.
        Qonversion.offerings(new DelawareProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public DelawareProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, DelawarePlay3 activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // List.get throws IndexOutOfBoundsException when productIndex is negative or not
                // below the list size.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        resultHolder.element = productId;
    }
}
