/*
 * Turns a Qonversion offerings response into one product id, written into an ObjectRef holder that
 * the caller shares with this callback. On success, onSuccess looks up productIndex in the main
 * offering's product list. On failure, onError blanks the holder and passes a new callback with
 * the same holder, index and activity to Qonversion.offerings. The holder therefore ends with
 * whatever the last request to complete wrote.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ColoradoLuckyForLife;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion id of the product at {@code productIndex} of the main offering in {@code result}.
 */
public final class ColoradoLuckyForLifeProductCallback implements QonversionOfferingsCallback {
    public final ColoradoLuckyForLife activity;
    public final ObjectRef<String> result;
    public final int productIndex;

    public ColoradoLuckyForLifeProductCallback(ObjectRef<String> result, int productIndex, ColoradoLuckyForLife activity) {
        this.result = result;
        this.productIndex = productIndex;
        this.activity = activity;
    }


    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // List.get throws IndexOutOfBoundsException if productIndex is negative or not
                // below the list size. With two products, index 1 gives the second product and
                // index 2 throws.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // This runs on every success, so a missing offering, list or product overwrites the holder
        // with null, including an empty string left by an earlier error.
        result.element = productId;
    }


    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        ColoradoLuckyForLife activity = this.activity;
        int productIndex = this.productIndex;
        int defaultIndex = ColoradoLuckyForLife.DEFAULT_INDEX;
        // A null activity throws here, before the holder is blanked or a retry starts.
        Objects.requireNonNull(activity);
        // Requests the offerings again into the same holder
        ObjectRef<String> retryResult = this.result;
        retryResult.element = "";
        // Each failure starts another offerings request with the same index. That request reports
        // into retryResult, which is result.
        Qonversion.offerings(new ColoradoLuckyForLifeProductCallback(retryResult, productIndex, activity));
        String productId = retryResult.element;
    }
}
