/*
 * Handles the answer to a Qonversion offerings request for a CaliforniaFantasy5 screen by writing
 * one product's Qonversion ID into a shared ObjectRef holder that the creator of the callback can
 * read. A success reads the main offering's product at the stored index. An error empties the
 * holder and issues a new request whose callback writes into the same holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.CaliforniaFantasy5;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CaliforniaOfferingCallback2 implements QonversionOfferingsCallback {
    /**
     * Zero-based index into the main offering's products; List.get throws
     * IndexOutOfBoundsException when it is not below the list size.
     */
    public final int productIndex;
    public final CaliforniaFantasy5 activity;
    public final ObjectRef<String> resultHolder;

    public CaliforniaOfferingCallback2(ObjectRef<String> resultHolder, int productIndex, CaliforniaFantasy5 activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering mainOffering = offerings.getMain();
        String productId = null;
        if (mainOffering != null) {
            List<QProduct> products = mainOffering.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Every path through the lookup reaches this write, so a missing offering, list or product
        // leaves null here and replaces any earlier ID.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // The empty string marks a failed request until the retried callback writes its result;
        // the new callback carries the same index and activity.
        retryHolder.element = "";
        Qonversion.offerings(new CaliforniaOfferingCallback2(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
