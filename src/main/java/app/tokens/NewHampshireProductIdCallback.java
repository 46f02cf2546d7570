/*
 * Obtains the Qonversion ID of one product in the main offering and stores it in an ObjectRef that
 * the caller reads afterwards. onSuccess indexes the main offering's product list with
 * productIndex and writes that product's ID. It writes null if the offering, list or product is
 * missing. onError empties the holder and calls Qonversion.offerings again with a new instance of
 * this class sharing the same holder, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewHampshireLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class NewHampshireProductIdCallback implements QonversionOfferingsCallback {
    public final NewHampshireLuckyForLife lottoActivity;
    /**
     * Every callback in the retry chain writes into this one holder, so the caller sees only the
     * latest outcome.
     */
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public NewHampshireProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, NewHampshireLuckyForLife newHampshireLuckyForLife) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.lottoActivity = newHampshireLuckyForLife;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        QOffering main = qOfferings.getMain();
        ObjectRef<String> holder = productIdHolder;
        String str = null;
        if (!(main == null)) {
            List<QProduct> products = main.getProducts();
            if (!(products == null)) {
                // Out-of-range indexes throw IndexOutOfBoundsException from List.get. Only a null
                // element reaches the null branch below.
                QProduct qProduct = products.get(productIndex);
                if (qProduct == null) {
                    str = null;
                } else {
                    str = qProduct.getQonversionID();
                }
            }
        }
        holder.element = str;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        NewHampshireLuckyForLife newHampshireLuckyForLife = lottoActivity;
        int i = productIndex;
        // Request the offerings again with the same holder
        ObjectRef<String> holder = this.productIdHolder;
        // Between the error and the next callback the holder contains an empty string rather than
        // null.
        holder.element = "";
        Qonversion.offerings(new NewHampshireProductIdCallback(holder, i, newHampshireLuckyForLife));
        String str = holder.element;
    }
}
