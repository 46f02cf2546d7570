/*
 * Stores in a caller's ObjectRef the Qonversion ID of the product at a chosen position in the main
 * Qonversion offering. A Qonversion.offerings request reports either to onSuccess, which does the
 * lookup, or to onError. onError resets the box and starts another request with a new callback
 * holding the same box, index and RhodeIslandLuckyForLife activity, so every attempt writes to one
 * shared result.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.RhodeIslandLuckyForLife;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class RhodeIslandOfferingCallback implements QonversionOfferingsCallback {
    /**
     * The single shared output; every callback in a retry chain writes here.
     */
    public final ObjectRef<String> resultHolder;
    public final int productIndex;
    public final RhodeIslandLuckyForLife activity;

    public RhodeIslandOfferingCallback(ObjectRef<String> objectRef, int n, RhodeIslandLuckyForLife rhodeIslandLuckyForLife) {
        this.resultHolder = objectRef;
        this.productIndex = n;
        this.activity = rhodeIslandLuckyForLife;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        // A null main offering skips the lookup and the box receives null.
        QOffering qOffering = qOfferings.getMain();
        String productId = null;
        if (qOffering != null) {
            List<QProduct> products = qOffering.getProducts();
            if (products != null) {
                // Example: index 0 with one product yields that product's ID; index 1 with one
                // product throws IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        this.resultHolder.element = productId;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        RhodeIslandLuckyForLife rhodeIslandLuckyForLife = this.activity;
        int index = this.productIndex;
        Objects.requireNonNull(rhodeIslandLuckyForLife);
        // Retry the offerings request with the same result holder
        ObjectRef<String> retryHolder = this.resultHolder;
        // Reset before the retry is requested, so the box no longer holds its earlier value while
        // the retry is pending.
        retryHolder.element = "";
        // The retry reports into the same holder, so resultHolder gets its result. A
        // failing retry reaches this method again and retries once more.
        Qonversion.offerings(new RhodeIslandOfferingCallback(retryHolder, index, rhodeIslandLuckyForLife));
        String retryResult = retryHolder.element;
    }
}
