package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.CaliforniaDaily4;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering, and
 * asks for the offerings again after every error.
 */
public final class CaliforniaDaily4OfferingCallback implements QonversionOfferingsCallback {
    public final CaliforniaDaily4 activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        CaliforniaDaily4 californiaDaily4 = this.activity;
        int productIndex2 = this.productIndex;
        int i = CaliforniaDaily4.ZERO_VALUE;
        Objects.requireNonNull(californiaDaily4);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the retry's result. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new CaliforniaDaily4OfferingCallback(objectRef, productIndex2, californiaDaily4));
        String productId = objectRef.element;
    }

    public CaliforniaDaily4OfferingCallback(ObjectRef<String> objectRef, int i, CaliforniaDaily4 californiaDaily4) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = californiaDaily4;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        QOffering main = qOfferings.getMain();
        ObjectRef<String> objectRef = this.holder;
        String str = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // An index outside the product list throws instead of leaving the ID null.
                QProduct qProduct = (QProduct) products.get(this.productIndex);
                if (qProduct != null) {
                    str = qProduct.getQonversionID();
                }
            }
        }
        objectRef.element = str;
    }
}
