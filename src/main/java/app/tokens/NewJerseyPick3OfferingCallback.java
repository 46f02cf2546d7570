package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewJerseyPick3;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering, and
 * asks for the offerings again after every error.
 */
public final class NewJerseyPick3OfferingCallback implements QonversionOfferingsCallback {
    public final NewJerseyPick3 activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        NewJerseyPick3 newJerseyPick3 = this.activity;
        int productIndex2 = this.productIndex;
        Objects.requireNonNull(newJerseyPick3);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the new value. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new NewJerseyPick3OfferingCallback(objectRef, productIndex2, newJerseyPick3));
        String productId = objectRef.element;
    }

    public NewJerseyPick3OfferingCallback(ObjectRef<String> objectRef, int i, NewJerseyPick3 newJerseyPick3) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = newJerseyPick3;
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
