/*
 * Resolves the Qonversion ID of one product from the main offering for a PennsylvaniaCash4Life
 * activity and reports it by writing into a holder shared with the caller. onSuccess assigns the
 * ID, or null when the main offering, products or indexed product is missing. onError assigns ""
 * and issues a further offerings request whose callback reuses the holder, index and activity.
 * Every error thus triggers one more request, and the holder ends with whatever the most recent
 * callback wrote.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.PennsylvaniaCash4Life;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PennsylvaniaCash4LifeOfferingCallback implements QonversionOfferingsCallback {

    /**
     * Caller-provided box whose element carries the result. Retries write into this same box.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> result;
    /**
     * Zero-based; the same value is passed to each retry.
     */
    public final int productIndex;
    public final PennsylvaniaCash4Life activity;

    public PennsylvaniaCash4LifeOfferingCallback(kotlin.jvm.internal.Ref.ObjectRef<String> objectRef, int productIndex, PennsylvaniaCash4Life pennsylvaniaCash4Life) {
        this.result = objectRef;
        this.productIndex = productIndex;
        this.activity = pennsylvaniaCash4Life;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        kotlin.jvm.internal.Ref.ObjectRef<String> objectRef = this.result;
        String qonversionID = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // For an index at or beyond the list size, List.get throws
                // IndexOutOfBoundsException, for example 2 when there are two products.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    qonversionID = product.getQonversionID();
                }
            }
        }
        // null when the offering, product list or product could not be reached.
        objectRef.element = qonversionID;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        PennsylvaniaCash4Life activity = this.activity;
        int productIndex = this.productIndex;
        // Throws NullPointerException for a null activity before any write to result.
        Objects.requireNonNull(activity);
        kotlin.jvm.internal.Ref.ObjectRef objectRef = this.result;
        objectRef.element = "";
        // Each error requests offerings again with result itself, seeded with "".
        Qonversion.offerings(new PennsylvaniaCash4LifeOfferingCallback(objectRef, productIndex, activity));
        String value = (String) objectRef.element;
    }
}
