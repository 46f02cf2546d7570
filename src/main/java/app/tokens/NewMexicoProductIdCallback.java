/*
 * Stores the identifier of the product at productIndex in the main offering into a shared Ref
 * holder. A missing main offering, product list or entry leaves null in the holder. On a failed
 * request the holder is set to "" and a replacement request goes out, with a new callback holding
 * the same holder, index and activity; that callback handles its own failures in the same manner.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewMexicoPick4;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NewMexicoProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final NewMexicoPick4 activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        NewMexicoPick4 from = activity;
        int index = productIndex;
        NewMexicoPick4 instance = from;
        int i = NewMexicoPick4.ZERO;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry uses this same holder preset to an empty string; its result lands there, in
        // this resultHolder.
        ref.element = "";
        // Each failure of the replacement request starts yet another one through the new
        // callback's onError.
        Qonversion.offerings(new NewMexicoProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public NewMexicoProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, NewMexicoPick4 activity) {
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
                // List.get throws IndexOutOfBoundsException for an index that is negative or equal
                // to or above the list size.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        resultHolder.element = productId;
    }
}
