/*
 * Fetches the Qonversion ID of a product for the DistrictOfColumbiaDC5 activity through the
 * Qonversion offerings callback. onSuccess walks the main offering to the product at productIndex
 * and writes its ID, or null, into the shared ObjectRef. onError resets that holder to an empty
 * string and calls Qonversion.offerings again with a fresh callback built from the same holder,
 * index and activity, so each retry writes into the same place.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC5;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the Qonversion ID of the product at productIndex in the main offering into resultBox.element.
 */
public final class DistrictOfColumbiaDC5ProductCallback implements QonversionOfferingsCallback {
    public final DistrictOfColumbiaDC5 activity;
    public final int productIndex;
    public final ObjectRef<String> resultBox;

    public DistrictOfColumbiaDC5ProductCallback(ObjectRef<String> resultBox, int productIndex, DistrictOfColumbiaDC5 activity) {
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
        // Example: with products [p0, p1] and productIndex 1, p1's ID is stored, while a missing
        // main offering, list, product or ID stores null.
        if (main == null || (products = main.getProducts()) == null || (qProduct = products.get(this.productIndex)) == null || (str = qProduct.getQonversionID()) == null) {
            str = null;
        }
        objectRef.element = str;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        DistrictOfColumbiaDC5 districtOfColumbiaDC5 = this.activity;
        int productIndex = this.productIndex;
        // Throws NullPointerException when the activity is null, before the box is touched or a
        // retry starts.
        Objects.requireNonNull(districtOfColumbiaDC5);
        // Retries loading the offerings with the same result holder
        ObjectRef objectRef = this.resultBox;
        objectRef.element = "";
        Qonversion.offerings(new DistrictOfColumbiaDC5ProductCallback(objectRef, productIndex, districtOfColumbiaDC5));
        String result = (String) objectRef.element;
    }
}
