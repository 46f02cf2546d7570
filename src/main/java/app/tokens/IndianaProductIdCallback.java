/*
 * Fetches the main offering and writes the identifier of the product at productIndex into a shared
 * Ref holder. The holder receives null when the main offering, its products or that entry is
 * absent. After a failure the holder is set to an empty string and another offerings request is
 * made, handled by a new callback that carries the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IndianaCash5;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class IndianaProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final IndianaCash5 activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        IndianaCash5 from = activity;
        int index = productIndex;
        IndianaCash5 instance = from;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry's holder is the same one, reset to an empty string; the result goes there, into
        // this resultHolder.
        ref.element = "";
        // A failure on the new request reaches the same onError logic, which starts one more
        // request each time.
        Qonversion.offerings(new IndianaProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public IndianaProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, IndianaCash5 activity) {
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
                // A negative productIndex, or one at or past the list size, makes List.get throw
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
