/*
 * Gets the Qonversion offerings and puts the Qonversion ID of the main offering's product at
 * position index into a holder shared with the caller. The success path leaves null when the main
 * offering, the product list or that product is missing. The error path writes "" and requests the
 * offerings again with a new callback holding the same holder, index and activity, so retries
 * report into the caller's holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MainePick4;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

final public class MaineProductIdCallback2 implements QonversionOfferingsCallback {
    final public ObjectRef<String> result;
    final public int index;
    final public MainePick4 activity;

    @Override
    public void onSuccess(QOfferings offerings) {

        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        String str = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // index is not checked against the list size: index 1 on two products picks the
                // second, while index 2, or any index on an empty list, throws
                // IndexOutOfBoundsException.
                QProduct product = products.get(index);
                if (product != null) str = product.getQonversionID();
            }
        }
        this.result.element = str;

    }

    @Override
    public void onError(QonversionError error) {

        Intrinsics.checkNotNullParameter(error, "error");
        Objects.requireNonNull(activity);
        // Retry the offerings request with the same holder
        ObjectRef<String> retryResult = this.result;
        retryResult.element = "";
        // The retry keeps index and activity and fills retryResult, which is this.result passed on
        // here.
        Qonversion.offerings(new MaineProductIdCallback2(retryResult, index, activity));
        // Reads the shared holder right after starting the retry; it holds "" unless the new
        // callback has already run.
        String productId = retryResult.element;

    }

    public MaineProductIdCallback2(ObjectRef<String> objectRef, int n, MainePick4 activity) {

        this.result = objectRef;
        this.index = n;
        this.activity = activity;

    }
}
