/*
 * Fetches the Qonversion ID of one indexed product in the main offering and returns it through an
 * ObjectRef holder shared with the caller; an error resets the holder to the empty string and
 * requests the offerings anew.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.VirginiaCash5;

import java.util.List;

public final class VirginiaCash5ProductIdCallback implements QonversionOfferingsCallback {

    public final VirginiaCash5 activity;

    public final int productIndex;

    /**
     * The caller holds the same holder and reads element after a callback has run. Null stands for
     * missing data and the empty string for a retry in progress.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> resultRef;

    public VirginiaCash5ProductIdCallback(kotlin.jvm.internal.Ref.ObjectRef<String> resultRef, int productIndex, VirginiaCash5 activity) {
        this.resultRef = resultRef;
        this.productIndex = productIndex;
        this.activity = activity;

    }

    @Override
    public void onSuccess(QOfferings offerings) {
        QOffering main = offerings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // List.get throws IndexOutOfBoundsException unless the index is between 0 and size
                // minus 1. For example, a list of three products allows 0 to 2.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null is stored if any of the main offering, the product list or the product at the index
        // is null.
        resultRef.element = productId;
    }

    // Requests the offerings again with the same result holder.
    @Override
    public void onError(QonversionError error) {
        kotlin.jvm.internal.Ref.ObjectRef<String> resultRef = this.resultRef;
        // The empty string tells a pending retry apart from the null that onSuccess writes for
        // missing data.
        resultRef.element = "";
        // The fresh callback reuses this holder and index, so its onSuccess writes where the
        // caller reads. A repeated error runs this same step again.
        Qonversion.offerings(new VirginiaCash5ProductIdCallback(resultRef, this.productIndex, this.activity));
        String productId = resultRef.element;
    }

}
