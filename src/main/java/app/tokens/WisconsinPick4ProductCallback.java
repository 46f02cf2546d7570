/*
 * Looks up a product's Qonversion ID for the WisconsinPick4 activity and places it in an ObjectRef
 * box that the creator also holds. Loaded offerings reach onSuccess, which stores the ID of the
 * product at productIndex in the main offering, or null if any part is absent. A load error
 * reaches onError, which blanks the box and requests the offerings again with an equivalent new
 * callback.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WisconsinPick4;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion ID of the product at productIndex in the main offering into resultBox.element.
 */
public final class WisconsinPick4ProductCallback implements QonversionOfferingsCallback {
    public final WisconsinPick4 activity;
    public final int productIndex;
    public final ObjectRef<String> resultBox;

    public WisconsinPick4ProductCallback(ObjectRef<String> resultBox, int productIndex, WisconsinPick4 activity) {
        this.resultBox = resultBox;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        String str;
        List<QProduct> products;
        QProduct qProduct;
        Intrinsics.checkNotNullParameter(offerings, "offerings");
        QOffering main = offerings.getMain();
        ObjectRef<String> objectRef = this.resultBox;
        // Example: products [x, y] with productIndex 0 store x's ID, while a null products list
        // stores null.
        if (main == null || (products = main.getProducts()) == null || (qProduct = products.get(this.productIndex)) == null || (str = qProduct.getQonversionID()) == null) {
            str = null;
        }
        objectRef.element = str;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        WisconsinPick4 wisconsinPick4 = this.activity;
        int productIndex = this.productIndex;
        int noSelection = WisconsinPick4.NO_SELECTION;
        // Throws NullPointerException when the activity is null, before the reset and the retry.
        Objects.requireNonNull(wisconsinPick4);
        // Retries loading the offerings into the same result holder
        ObjectRef objectRef = this.resultBox;
        // Replaces any earlier ID in the box until the retried request writes its result.
        objectRef.element = "";
        Qonversion.offerings(new WisconsinPick4ProductCallback(objectRef, productIndex, wisconsinPick4));
        String result = (String) objectRef.element;
    }
}
