/*
 * Resolves one product's Qonversion ID from the main offering for a GeorgiaCash3 activity and
 * delivers it by writing into a caller-owned holder. onSuccess follows main offering, then product
 * list, then the product at productIndex, and stores the ID, or null when any step is missing.
 * onError stores "" and issues a new offerings request whose callback shares the same holder,
 * index and activity. Errors thus chain into further requests until a success overwrites the
 * holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.GeorgiaCash3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class GeorgiaCash3OfferingCallback implements QonversionOfferingsCallback {

    /**
     * Caller-owned box read after the request. This class never reads it, only assigns its
     * element.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> result;
    public final int productIndex;
    public final GeorgiaCash3 activity;

    public GeorgiaCash3OfferingCallback(kotlin.jvm.internal.Ref.ObjectRef<String> objectRef, int productIndex, GeorgiaCash3 georgiaCash3) {
        this.result = objectRef;
        this.productIndex = productIndex;
        this.activity = georgiaCash3;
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
                // With five products the valid indexes are 0 to 4. Index 5 makes List.get throw
                // IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    qonversionID = product.getQonversionID();
                }
            }
        }
        // Written even when the lookup failed, so a prior "" from an error is replaced by null in
        // that case.
        objectRef.element = qonversionID;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        GeorgiaCash3 activity = this.activity;
        int productIndex = this.productIndex;
        // Throws NullPointerException on a null activity before the holder is changed or a retry
        // is sent.
        Objects.requireNonNull(activity);
        kotlin.jvm.internal.Ref.ObjectRef objectRef = this.result;
        objectRef.element = "";
        // Each error requests offerings again with result itself, reset to "" first.
        Qonversion.offerings(new GeorgiaCash3OfferingCallback(objectRef, productIndex, activity));
        String value = (String) objectRef.element;
    }
}
