/*
 * Resolves one product of the main Qonversion offering, picked by position, to its Qonversion ID
 * and stores it in a shared ObjectRef. Success writes the ID, or null when the lookup finds
 * nothing. An error resets the box and issues the same offerings request again with a fresh
 * callback over the same box, index and IdahoPick4 activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IdahoPick4;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class IdahoOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Shared result box; its element is the only output of this class, and retries write to the
     * same instance.
     */
    public final ObjectRef<String> resultHolder;
    public final int productIndex;
    public final IdahoPick4 activity;

    public IdahoOfferingCallback(ObjectRef<String> objectRef, int n, IdahoPick4 idahoPick4) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = idahoPick4;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        // getMain may return null, in which case the box ends up null rather than keeping an
        // earlier ID.
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: index 0 picks the first product; an index equal to the list size throws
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
        IdahoPick4 idahoPick4 = this.activity;
        int index = this.productIndex;
        int n = IdahoPick4.initialCount;
        // Throws NullPointerException before the box is touched if the activity is null, so no
        // retry is made.
        Objects.requireNonNull(idahoPick4);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        retryHolder.element = "";
        // The retry writes to this same holder, so resultHolder gets the retry's result. A repeated
        // failure brings control back here for another retry.
        Qonversion.offerings(new IdahoOfferingCallback(retryHolder, index, idahoPick4));
        String retryResult = retryHolder.element;
    }
}
