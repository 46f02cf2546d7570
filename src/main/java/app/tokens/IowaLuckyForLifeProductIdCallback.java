/*
 * Turns a Qonversion offerings response into one product ID, chosen by position in the main
 * offering, and writes it into a caller-owned ObjectRef. On failure the ObjectRef is set to "" and
 * a new offerings request is made with an identical callback, so every attempt writes to the same
 * holder.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IowaLuckyForLife;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Puts the Qonversion ID of the product at productIndex in the main offering into productIdRef.element.
 */
public final class IowaLuckyForLifeProductIdCallback implements QonversionOfferingsCallback {
    /**
     * Shared result; nothing else is stored between attempts.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Passed unchanged into the retry and checked for null there.
     */
    public final IowaLuckyForLife activity;

    public IowaLuckyForLifeProductIdCallback(ObjectRef<String> productIdRef, int productIndex, IowaLuckyForLife iowaLuckyForLife) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = iowaLuckyForLife;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        IowaLuckyForLife iowaLuckyForLife = this.activity;
        int i = this.productIndex;
        // A null activity ends onError with an exception.
        Objects.requireNonNull(iowaLuckyForLife);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // The holder reads "" while the retry is outstanding.
        retryRef.element = str;


        // Each error sends one more request. Its result is written to retryRef, which is this
        // callback's productIdRef.
        Qonversion.offerings(new IowaLuckyForLifeProductIdCallback(retryRef, i, iowaLuckyForLife));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        // Each null check falls through to storing null, so a response without a main offering or
        // product list sets the holder to null.
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // For three products and productIndex 2, the third product is read; index 3
                // throws.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.productIdRef.element = productId;
    }
}
