/*
 * Fetches the Qonversion ID of one product from the main offering and places it in an ObjectRef
 * holder that the caller supplied and reads. The constructor captures the holder, a zero-based
 * product index and the activity. onSuccess reads the main offering's product list, takes the
 * product at the index and stores its ID, or stores null when the offering, the list or the
 * product is missing. onError stores an empty string and asks for the offerings again with a new
 * callback on the same holder, index and activity, repeating on each further error.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.PuertoRicoLoteriaTradicional;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class PuertoRicoLoteriaTradicionalOfferingCallback implements QonversionOfferingsCallback {

    public final PuertoRicoLoteriaTradicional activity;
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public PuertoRicoLoteriaTradicionalOfferingCallback(ObjectRef<String> productIdHolder, int productIndex, PuertoRicoLoteriaTradicional puertoRicoLoteriaTradicional) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = puertoRicoLoteriaTradicional;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        PuertoRicoLoteriaTradicional activity = this.activity;
        int productIndex = this.productIndex;
        int num = PuertoRicoLoteriaTradicional.ZERO;
        // Throws NullPointerException on a null activity before the holder changes, so the holder
        // then keeps its previous value.
        Objects.requireNonNull(activity);

        // The retry's result lands in this same holder, so the caller's productIdHolder gets
        // its value.
        ObjectRef productIdHolder = this.productIdHolder;
        String defaultValue = "";
        // The empty string marks a failed request until a retry's onSuccess overwrites it with an
        // ID or null.
        productIdHolder.element = defaultValue;

        // Requests the offerings again with the same holder
        Qonversion.offerings(new PuertoRicoLoteriaTradicionalOfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        QOffering offering = offerings.getMain();

        if (offering != null) {

            List<QProduct> products = offering.getProducts();

            if (products != null) {
                // For example, index 1 over products [A, B, C] stores B's Qonversion ID; an index
                // of 3 or more throws IndexOutOfBoundsException.
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String finalValue = null;
                this.productIdHolder.element = finalValue;
            }

        } else {

            String value = null;
            this.productIdHolder.element = value;

        }

    }
}
