package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.RhodeIslandWildMoney;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Puts into holder.element the Qonversion ID of the product at productIndex in the main offering. On
 * every error it asks for the offerings again.
 */
public final class RhodeIslandWildMoneyOfferingCallback implements QonversionOfferingsCallback {
    public final RhodeIslandWildMoney activity;
    public final ObjectRef<String> holder;
    public final int productIndex;

    @Override
    public void onError(QonversionError qonversionError) {
        RhodeIslandWildMoney rhodeIslandWildMoney = this.activity;
        int productIndex2 = this.productIndex;
        int i = RhodeIslandWildMoney.DEFAULT_VALUE;
        Objects.requireNonNull(rhodeIslandWildMoney);
        // Retry loading the offerings into the same holder
        ObjectRef<String> objectRef = this.holder;
        objectRef.element = "";
        // The retry writes to this same holder, so this.holder gets the new value. Every
        // further error starts another request, with no limit.
        Qonversion.offerings(new RhodeIslandWildMoneyOfferingCallback(objectRef, productIndex2, rhodeIslandWildMoney));
        String productId = objectRef.element;
    }

    public RhodeIslandWildMoneyOfferingCallback(ObjectRef<String> objectRef, int i, RhodeIslandWildMoney rhodeIslandWildMoney) {
        this.holder = objectRef;
        this.productIndex = i;
        this.activity = rhodeIslandWildMoney;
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
