/*
 * Extracts the Qonversion ID of a product chosen by index from the main offering and stores it in
 * a caller-supplied ObjectRef. A failed request blanks that ObjectRef and starts another offerings
 * request whose new callback shares the same ObjectRef, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewYorkTake5;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion ID of the main offering's product at productIndex in productIdRef.element.
 */
public final class NewYorkTake5ProductIdCallback implements QonversionOfferingsCallback {
    /**
     * One shared slot for the original request and all its retries.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Checked for null and passed to the retry callback only.
     */
    public final NewYorkTake5 activity;

    public NewYorkTake5ProductIdCallback(ObjectRef<String> productIdRef, int productIndex, NewYorkTake5 newYorkTake5) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = newYorkTake5;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        NewYorkTake5 newYorkTake5 = this.activity;
        int i = this.productIndex;
        // Throws for a null activity before clearing or retrying.
        Objects.requireNonNull(newYorkTake5);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // The holder shows "" until another callback writes it.
        retryRef.element = str;

        // Every error issues one more request. That request writes to retryRef, which is
        // productIdRef.
        Qonversion.offerings(new NewYorkTake5ProductIdCallback(retryRef, i, newYorkTake5));

        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // For products [x, y, z] and productIndex 1, y is read; index 3 throws and nothing
                // is written.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null lands here when the main offering, product list or product is missing.
        this.productIdRef.element = productId;
    }
}
