/*
 * Picks the identifier of the product at productIndex from the main offering and stores it in a
 * Ref holder shared with the creator. It stores null if the main offering, the product list or the
 * chosen entry is missing. An error response sets the holder to "" and sends a fresh offerings
 * request, answered by a new callback with the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MissouriCash4Life;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MissouriProductIdCallback implements QonversionOfferingsCallback {
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder;
    public final int productIndex;
    public final MissouriCash4Life activity;

    @Override
    public final void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        MissouriCash4Life from = activity;
        int index = productIndex;
        MissouriCash4Life instance = from;
        // Retry fetching the offerings with the same result holder
        kotlin.jvm.internal.Ref.ObjectRef<String> ref = this.resultHolder;
        // The retry uses the same holder, starting as an empty string; its result does reach
        // this resultHolder.
        ref.element = "";
        // Should this request fail as well, its callback runs the same steps and issues another
        // request.
        Qonversion.offerings(new MissouriProductIdCallback(ref, index, instance));
        String result = (String) ref.element;
    }

    public MissouriProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultHolder, int productIndex, MissouriCash4Life activity) {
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
                // When productIndex falls outside the list's bounds, List.get throws
                // IndexOutOfBoundsException and the holder is left unchanged.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        resultHolder.element = productId;
    }
}
