/*
 * Fetches the Qonversion offerings and reads the Qonversion ID of the product at productIndex in
 * the main offering into a caller's ObjectRef. The SDK reports back through onSuccess, which
 * writes the ID or null. It can instead report through onError, which resets the box and calls
 * Qonversion.offerings again with a new callback built from the same box, index and LouisianaLotto
 * activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.LouisianaLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class LouisianaOfferingCallback implements QonversionOfferingsCallback {
    public final ObjectRef<String> resultHolder;
    /**
     * Must be a valid index into the main offering's products; for example, with three products
     * only 0, 1 and 2 work.
     */
    public final int productIndex;
    public final LouisianaLotto activity;

    public LouisianaOfferingCallback(ObjectRef<String> objectRef, int n, LouisianaLotto louisianaLotto) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = louisianaLotto;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        // Each null check short-circuits to a null result instead of throwing.
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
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
        LouisianaLotto louisianaLotto = this.activity;
        int index = this.productIndex;
        // A null activity stops here with NullPointerException, before the box is reset or a retry
        // requested.
        Objects.requireNonNull(louisianaLotto);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry holder, which is resultHolder, receives the retry's result. Another error
        // re-enters this method and retries again.
        Qonversion.offerings(new LouisianaOfferingCallback(retryHolder, index, louisianaLotto));
        String retryResult = retryHolder.element;
    }
}
