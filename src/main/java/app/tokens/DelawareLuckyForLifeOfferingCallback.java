package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.DelawareLuckyForLife;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering. On
 * every error it asks for the offerings again.
 */
public final class DelawareLuckyForLifeOfferingCallback implements QonversionOfferingsCallback {
    public final DelawareLuckyForLife activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        DelawareLuckyForLife delawareLuckyForLife = this.activity;
        int productIndex2 = this.productIndex;
        int i = DelawareLuckyForLife.ZERO;
        Objects.requireNonNull(delawareLuckyForLife);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the retry's result. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new DelawareLuckyForLifeOfferingCallback(objectRef, productIndex2, delawareLuckyForLife));
        String productId = objectRef.element;
    }

    public DelawareLuckyForLifeOfferingCallback(ObjectRef<String> objectRef, int i, DelawareLuckyForLife delawareLuckyForLife) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = delawareLuckyForLife;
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
