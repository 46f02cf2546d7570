package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IllinoisLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering, and
 * asks for the offerings again after every error.
 */
public final class IllinoisLottoOfferingCallback implements QonversionOfferingsCallback {
    public final IllinoisLotto activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        IllinoisLotto illinoisLotto = this.activity;
        int productIndex2 = this.productIndex;
        Objects.requireNonNull(illinoisLotto);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the retry's result. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new IllinoisLottoOfferingCallback(objectRef, productIndex2, illinoisLotto));
        String productId = objectRef.element;
    }

    public IllinoisLottoOfferingCallback(ObjectRef<String> objectRef, int i, IllinoisLotto illinoisLotto) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = illinoisLotto;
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
