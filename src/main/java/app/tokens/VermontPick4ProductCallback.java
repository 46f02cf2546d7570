package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VermontPick4;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Looks up one product of the main offering and stores its Qonversion id in the holder.
 */
public final class VermontPick4ProductCallback implements QonversionOfferingsCallback {

    // Recebe o id Qonversion do produto consultado
    public final ObjectRef<String> resultHolder;
    /**
     * Index into the main offering's products. It must be below the list size.
     */
    public final int productIndex;
    public final VermontPick4 activity;

    public VermontPick4ProductCallback(ObjectRef<String> resultHolder, int productIndex, VermontPick4 activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onError(QonversionError error) {
        // Em caso de erro, repete a consulta das ofertas com o mesmo holder
        VermontPick4 activity = this.activity;
        int productIndex = this.productIndex;

        // The retry writes to this same holder, so this.resultHolder gets its result.
        final ObjectRef<String> resultHolder = this.resultHolder;

        resultHolder.element = "";

        QonversionOfferingsCallback productCallback =
                new VermontPick4ProductCallback(resultHolder, productIndex, activity);
        // No attempt count is kept, so each error starts another query.
        Qonversion.offerings(productCallback);
        String productId = resultHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        // Guarda o id Qonversion do produto no índice da oferta principal (ou null)
        QOffering offering = offerings.getMain();
        String productID = null;
        ObjectRef<String> resultHolder = this.resultHolder;

        if (offering != null) {
            List products = offering.getProducts();
            if (products != null) {
                QProduct product = (QProduct) products
                    .get(this.productIndex);
                if (product != null) {
                    productID = product.getQonversionID();
                }
            }
        }

        // A missing offering, list or product stores null.
        resultHolder.element = productID;
    }
}
