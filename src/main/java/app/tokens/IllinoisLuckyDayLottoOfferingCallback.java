package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IllinoisLuckyDayLotto;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering. On
 * every error it asks for the offerings again.
 */
public final class IllinoisLuckyDayLottoOfferingCallback implements QonversionOfferingsCallback {
    public final IllinoisLuckyDayLotto activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        IllinoisLuckyDayLotto illinoisLuckyDayLotto = this.activity;
        int productIndex2 = this.productIndex;
        Objects.requireNonNull(illinoisLuckyDayLotto);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the retry's result. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new IllinoisLuckyDayLottoOfferingCallback(objectRef, productIndex2, illinoisLuckyDayLotto));
        String productId = objectRef.element;
    }

    public IllinoisLuckyDayLottoOfferingCallback(ObjectRef<String> objectRef, int i, IllinoisLuckyDayLotto illinoisLuckyDayLotto) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = illinoisLuckyDayLotto;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        QOffering main = qOfferings.getMain();
        ObjectRef<String> objectRef = this.holder;
        String str = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // An index outside the product list throws instead of leaving the ID null. A
                // missing main offering or list gives null.
                QProduct qProduct = (QProduct) products.get(this.productIndex);
                if (qProduct != null) {
                    str = qProduct.getQonversionID();
                }
            }
        }
        objectRef.element = str;
    }
}
