/*
 * Resolves one product's Qonversion ID from the main offering into an ObjectRef holder supplied by
 * the caller. Both the holder and the product index are set once in the constructor. On success
 * the product at that index in the main offering's list is read and its ID written to the holder;
 * a missing offering, list or product writes null. On error the holder is set to an empty string
 * and a new offerings request is issued with a callback that reuses the same holder, index and
 * activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.KansasSuperCash;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class KansasSuperCashOfferingCallback implements QonversionOfferingsCallback {

    public final KansasSuperCash activity;
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public KansasSuperCashOfferingCallback(ObjectRef<String> productIdHolder, int productIndex, KansasSuperCash kansasSuperCash) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = kansasSuperCash;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;
        int num = activity.ZERO;
        Objects.requireNonNull(activity);

        // The retry fills this holder, which is the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        // The empty string marks a failed request until the retry's onSuccess overwrites it.
        productIdHolder.element = "";

        // Requests the offerings again with the same holder
        Qonversion.offerings(new KansasSuperCashOfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering offering;
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        offering = offerings.getMain();

        if (offering != null) {

            List<QProduct> products = offering.getProducts();

            // A main offering without a product list gives null, the same result as having no main
            // offering.
            if (products != null) {
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String nullValue = null;
                this.productIdHolder.element = nullValue;
            }

        } else {

            String defaultValue = null;
            this.productIdHolder.element = defaultValue;

        }

    }
}
