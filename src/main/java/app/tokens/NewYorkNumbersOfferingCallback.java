/*
 * Gets the Qonversion ID of one product in the main offering for a NewYorkNumbers activity and
 * hands it over in a shared holder. onSuccess writes that ID, or null if the main offering, the
 * product list or the product at productIndex is missing. onError writes "" and issues a fresh
 * offerings request through a new callback over the same holder, index and activity. Because of
 * this, an error never ends the lookup; it only adds another request.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewYorkNumbers;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class NewYorkNumbersOfferingCallback implements QonversionOfferingsCallback {

    /**
     * Box owned by the caller. onSuccess and onError both write its element, and nothing here
     * reads it back.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef<String> result;
    /**
     * Position in the product list, starting at 0.
     */
    public final int productIndex;
    public final NewYorkNumbers activity;

    public NewYorkNumbersOfferingCallback(kotlin.jvm.internal.Ref.ObjectRef<String> objectRef, int productIndex, NewYorkNumbers newYorkNumbers) {
        this.result = objectRef;
        this.productIndex = productIndex;
        this.activity = newYorkNumbers;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        kotlin.jvm.internal.Ref.ObjectRef<String> objectRef = this.result;
        String qonversionID = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // An index outside 0 to size minus 1 makes List.get throw
                // IndexOutOfBoundsException, for example index 1 against a one-product list.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    qonversionID = product.getQonversionID();
                }
            }
        }
        // null records that the chain of lookups broke before reaching a product.
        objectRef.element = qonversionID;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        NewYorkNumbers activity = this.activity;
        int productIndex = this.productIndex;
        // Throws NullPointerException when no activity is set, so neither the reset nor the retry
        // happens.
        Objects.requireNonNull(activity);
        kotlin.jvm.internal.Ref.ObjectRef objectRef = this.result;
        objectRef.element = "";
        // Every error starts another offerings request using its own holder seeded with "", that is
        // result.
        Qonversion.offerings(new NewYorkNumbersOfferingCallback(objectRef, productIndex, activity));
        String value = (String) objectRef.element;
    }
}
