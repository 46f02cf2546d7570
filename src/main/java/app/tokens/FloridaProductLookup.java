/*
 * Fetches the Qonversion offerings and writes the Qonversion ID of one product, chosen by position
 * in the main offering, into an ObjectRef holder shared with the caller. A successful load fills
 * the holder with that ID or with null when any link in offering, product list or product is
 * missing. A failed load writes "" and starts another load whose callback targets the same holder.
 * The three fields are set once in the constructor and never change.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.FloridaCash4Life;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class FloridaProductLookup implements QonversionOfferingsCallback {
    public final FloridaCash4Life $receiver;
    /**
     * A negative index, or one not below the product count, makes products.get throw instead of
     * storing null.
     */
    public final int $tokensIndex;
    public final ObjectRef<String> $tokensProductID;

    public FloridaProductLookup(ObjectRef<String> tokensProductID, int tokensIndex, FloridaCash4Life receiver) {
        this.$tokensProductID = tokensProductID;
        this.$tokensIndex = tokensIndex;
        this.$receiver = receiver;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // Retry loading the offerings with the same holder.
        final ObjectRef tokensProductID = this.$tokensProductID;
        tokensProductID.element = "";
        // Every error queues another request, with no limit on attempts. That request's result
        // goes into $tokensProductID, the same holder.
        Qonversion.offerings(new FloridaProductLookup(tokensProductID, this.$tokensIndex, this.$receiver));
        String productId = (String) tokensProductID.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        String str;
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        ObjectRef objectRef = this.$tokensProductID;
        QOffering main = offerings.getMain();
        if (!(main == null)) {
            List products = main.getProducts();
            if (!(products == null)) {
                QProduct qProduct = (QProduct) products.get(this.$tokensIndex);
                if (qProduct != null) {
                    str = qProduct.getQonversionID();
                    objectRef.element = str;
                    return;
                }
            }
        }
        // Reached when getMain() or getProducts() returns null or the list entry itself is null;
        // each case leaves null in the holder.
        str = null;
        objectRef.element = str;
    }
}
