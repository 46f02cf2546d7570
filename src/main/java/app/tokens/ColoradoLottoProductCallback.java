/*
 * Turns the result of a Qonversion offerings request into a product ID for the ColoradoLotto
 * screen and writes it into an ObjectRef holder shared with the caller. On success the holder gets
 * the Qonversion ID of the product at productIndex in the main offering. On error the holder is
 * cleared to "" and a new request starts with a fresh callback built from the same holder, index
 * and screen.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ColoradoLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class ColoradoLottoProductCallback implements QonversionOfferingsCallback {
    public final ColoradoLotto activity;
    public final int productIndex;
    public final ObjectRef<String> resultHolder;

    public ColoradoLottoProductCallback(ObjectRef<String> resultHolder, int productIndex, ColoradoLotto activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        String productID = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // productIndex must lie within the main offering's product list; List.get throws
                // for an out-of-range index, such as 2 on a two-item list.
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productID = product.getQonversionID();
                }
            }
        }
        // Null is written when there is no main offering, no product list or no product at that
        // position, so the caller must handle null as well as an ID.
        this.resultHolder.element = productID;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        ColoradoLotto activity = this.activity;
        int productIndex = this.productIndex;
        Objects.requireNonNull(activity);
        // Request the offerings again with the same holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // The holder reads "" until the retried request calls back, which is distinct from the
        // null a finished but empty lookup leaves.
        retryHolder.element = "";
        Qonversion.offerings(new ColoradoLottoProductCallback(retryHolder, productIndex, activity));
        String activatedPurchaseID = retryHolder.element;
    }
}
