/*
 * Resolves one product identifier from the main offering and writes it into a shared Ref holder. A
 * successful response stores the identifier at productIndex, or null if the main offering, its
 * product list or that list entry is absent. A failed response clears the holder to an empty
 * string and issues a new offerings request, using a fresh callback built with the same holder,
 * index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.FloridaPick4;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FloridaProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final FloridaPick4 activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        FloridaPick4 from = activity;
        int index = productIndex;
        FloridaPick4 instance = from;
        int i = FloridaPick4.NONE;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry writes to the same holder preset to an empty string, that is this callback's
        // resultHolder.
        ref.element = "";
        // Because the fresh callback handles errors the same way, each further failure triggers
        // another request.
        Qonversion.offerings(new FloridaProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public FloridaProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, FloridaPick4 activity) {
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
                // Any productIndex outside 0 to size minus one makes List.get throw
                // IndexOutOfBoundsException.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        resultHolder.element = productId;
    }
}
