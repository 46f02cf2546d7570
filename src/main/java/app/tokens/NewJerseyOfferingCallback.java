/*
 * Reads the Qonversion ID of one product from the main Qonversion offering into an ObjectRef
 * supplied by the caller. The constructor fixes the box, the zero-based product position and the
 * NewJerseyCash4Life activity. onSuccess writes the ID or null. onError resets the box and repeats
 * the offerings request with a new callback over the same three values.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewJerseyCash4Life;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class NewJerseyOfferingCallback implements QonversionOfferingsCallback {
    public final ObjectRef<String> resultHolder;
    public final int productIndex;
    public final NewJerseyCash4Life activity;

    /**
     * All three values are kept unchanged and passed as-is to any retry callback.
     */
    public NewJerseyOfferingCallback(ObjectRef<String> objectRef, int n, NewJerseyCash4Life newJerseyCash4Life) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = newJerseyCash4Life;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // With products [A, B, C] and index 2 the box receives C's ID; index 3 throws
                // IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        NewJerseyCash4Life newJerseyCash4Life = this.activity;
        int index = this.productIndex;
        int n = NewJerseyCash4Life.DEFAULT_INDEX;
        Objects.requireNonNull(newJerseyCash4Life);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // Reset before the new request, so while the retry is pending the box no longer holds its
        // earlier value.
        retryHolder.element = "";
        // The retry writes to the same holder, so resultHolder gets its result. Failing again
        // re-enters here and retries once more.
        Qonversion.offerings(new NewJerseyOfferingCallback(retryHolder, index, newJerseyCash4Life));
        String retryResult = retryHolder.element;
    }
}
