/*
 * Resolves the Qonversion ID of the product at a fixed index in the main offering and stores it in
 * an ObjectRef holder shared with the caller. The holder and index come from the constructor.
 * onSuccess walks from the offerings to the main offering to its product list to the indexed
 * product, writing the product's ID, or null as soon as any of those steps yields nothing. onError
 * sets the holder to an empty string and launches a new offerings request whose callback writes to
 * the same holder with the same index.
 */
package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NorthDakotaLottoAmerica;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;

public final class NorthDakotaLottoAmericaOfferingCallback implements QonversionOfferingsCallback {

    public final NorthDakotaLottoAmerica activity;
    /**
     * Shared by reference with the caller and every retry, so a write here is what the caller
     * sees.
     */
    public final ObjectRef<String> productIdHolder;
    public final int productIndex;

    public NorthDakotaLottoAmericaOfferingCallback(ObjectRef<String> productIdHolder, int productIndex, NorthDakotaLottoAmerica northDakotaLottoAmerica) {
        this.productIdHolder = productIdHolder;
        this.productIndex = productIndex;
        this.activity = northDakotaLottoAmerica;
    }

    @Override
    public void onError(QonversionError error) {
        Intrinsics.checkNotNullParameter(error, "error");

        int productIndex = this.productIndex;
        Objects.requireNonNull(activity);

        // Whatever the retry finds goes into this same holder, the caller's productIdHolder.
        ObjectRef productIdHolder = this.productIdHolder;
        String defaultValue = "";
        productIdHolder.element = defaultValue;

        // Requests the offerings again with the same holder
        Qonversion.offerings(new NorthDakotaLottoAmericaOfferingCallback(productIdHolder, productIndex, activity));
        String productId = (String) productIdHolder.element;
    }

    @Override
    public void onSuccess(QOfferings offerings) {

        QOffering offering;
        Intrinsics.checkNotNullParameter(offerings, "offerings");

        offering = offerings.getMain();

        if (offering != null) {

            List<QProduct> products = offering.getProducts();

            // A main offering whose product list is null stores null, just as a missing main
            // offering does.
            if (products != null) {
                QProduct product = products.get(this.productIndex);
                this.productIdHolder.element = (product == null) ? null : product.getQonversionID();
            } else {
                String defaultValue = null;
                this.productIdHolder.element = defaultValue;
            }

        } else {

            String finalValue = null;
            this.productIdHolder.element = finalValue;

        }

    }
}
