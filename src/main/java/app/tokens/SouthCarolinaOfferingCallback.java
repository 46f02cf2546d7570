/*
 * Answers a Qonversion offerings request for a SouthCarolinaCash5 screen by writing the Qonversion
 * ID of one main-offering product into a shared ObjectRef holder. Success picks the product at the
 * stored index. Failure sets the holder to an empty string and asks for offerings again through a
 * fresh callback tied to the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.SouthCarolinaCash5;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class SouthCarolinaOfferingCallback implements QonversionOfferingsCallback {
    /**
     * Index into the main offering's products; out of range, List.get throws
     * IndexOutOfBoundsException, e.g. index 1 on a one-product list.
     */
    public final int productIndex;
    public final SouthCarolinaCash5 activity;
    /**
     * Caller-owned result slot, also reused by every retry callback.
     */
    public final ObjectRef<String> resultHolder;

    public SouthCarolinaOfferingCallback(ObjectRef<String> resultHolder, int productIndex, SouthCarolinaCash5 activityRef) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activityRef;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering offering = offerings.getMain();
        String productId = null;
        if (offering != null) {
            List<QProduct> products = offering.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Written whatever the lookup found, so a missing offering or product leaves null.
        resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Request the offerings again with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // An empty string, unlike null, records that the request failed rather than that no
        // product was found.
        retryHolder.element = "";
        Qonversion.offerings(new SouthCarolinaOfferingCallback(retryHolder, productIndex, activity));
        String productId = retryHolder.element;
    }
}
