/*
 * Pulls the Qonversion ID of the product at a stored index from the main offering and places it in
 * a shared ObjectRef. Success writes the ID or null. Failure writes "" and issues one new
 * offerings request through a fresh callback carrying the same ObjectRef, index and activity.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MarylandPick3;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves the main offering's product at productIndex and stores its Qonversion ID in
 * productIdRef.element.
 */
public final class MarylandPick3ProductIdCallback implements QonversionOfferingsCallback {
    /**
     * The same instance is used by the first attempt and each retry.
     */
    public final ObjectRef<String> productIdRef;

    public final int productIndex;

    /**
     * Only null-checked and forwarded to the retry callback.
     */
    public final MarylandPick3 activity;

    public MarylandPick3ProductIdCallback(ObjectRef<String> productIdRef, int productIndex, MarylandPick3 marylandPick3) {
        this.productIdRef = productIdRef;
        this.productIndex = productIndex;
        this.activity = marylandPick3;
    }

    @Override
    public void onError(QonversionError qonversionError) {
        Intrinsics.checkNotNullParameter(qonversionError, "error");
        final int baseIndex = MarylandPick3.BASE_INDEX;
        MarylandPick3 marylandPick3 = this.activity;
        int i = this.productIndex;
        // Throws when the activity is null, so the holder is not cleared and no retry is sent.
        Objects.requireNonNull(marylandPick3);

        // Retry the offerings request with the same result holder
        ObjectRef<String> retryRef = this.productIdRef;
        String str = "";
        // Replaces any previous ID while a retry is pending.
        retryRef.element = str;

        // Every failure triggers another request. Its result goes to retryRef, which is this
        // productIdRef.
        Qonversion.offerings(new MarylandPick3ProductIdCallback(retryRef, i, marylandPick3));


        String verifiedGoogleToken = (String) retryRef.element;
    }

    @Override
    public void onSuccess(QOfferings qOfferings) {
        Intrinsics.checkNotNullParameter(qOfferings, "offerings");
        QOffering main = qOfferings.getMain();
        String productId = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                // Zero-based lookup; a negative or too-large index throws and the holder keeps
                // whatever it held, which is "" if an earlier failure ran.
                QProduct product = products.get(this.productIndex);
                if (product != null) {
                    productId = product.getQonversionID();
                }
            }
        }
        // Null is stored too, when the offering, list or product is absent.
        this.productIdRef.element = productId;
    }
}
