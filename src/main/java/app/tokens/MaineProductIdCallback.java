/*
 * Takes the main offering from the offerings response and places the identifier of the product at
 * productIndex into a shared Ref holder. Null is stored when the main offering, its list or the
 * entry is missing. If the request fails, the holder is emptied to "" and a second request is
 * started, with a new callback built on the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MaineMegabucksPlus;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MaineProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final MaineMegabucksPlus activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        MaineMegabucksPlus from = activity;
        int index = productIndex;
        MaineMegabucksPlus instance = from;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry uses the same holder preset to an empty string, so its outcome then reaches
        // this resultHolder.
        ref.element = "";
        // The new callback retries the same way on its own error, so each failure leads to one
        // more request.
        Qonversion.offerings(new MaineProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public MaineProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, MaineMegabucksPlus activity) {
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
                // List.get throws IndexOutOfBoundsException unless productIndex is at least 0 and
                // below the number of products.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        resultHolder.element = productId;
    }
}
