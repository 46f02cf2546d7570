package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WisconsinPick3;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

/**
 * Stores the Qonversion ID of the product at productIndex in the main offering into resultBox.k.
 */
public final class WisconsinPick3ProductCallback implements QonversionOfferingsCallback {
    public final WisconsinPick3 activity;
    public final int productIndex;
    public final s_2<String> resultBox;

    public WisconsinPick3ProductCallback(s_2<String> resultBox, int productIndex, WisconsinPick3 activity) {
        this.resultBox = resultBox;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        String str;
        List<QProduct> products;
        QProduct qProduct;
        c00.i(offerings, "offerings");
        QOffering main = offerings.getMain();
        s_2<String> objectRef = this.resultBox;
        // List.get throws when productIndex is outside the product list. A missing main offering,
        // list, product or ID stores null instead.
        if (main == null || (products = main.getProducts()) == null || (qProduct = products.get(this.productIndex)) == null || (str = qProduct.getQonversionID()) == null) {
            str = null;
        }
        objectRef.k = str;
    }

    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");
        WisconsinPick3 wisconsinPick3 = this.activity;
        int productIndex = this.productIndex;
        int noSelection = WisconsinPick3.NO_SELECTION;
        Objects.requireNonNull(wisconsinPick3);
        // Retries loading the offerings with a fresh result holder
        s_2 objectRef = new s_2();
        objectRef.k = "";
        // The new callback keeps the same index and screen, so each further error issues one more
        // request in turn.
        Qonversion.offerings(new WisconsinPick3ProductCallback(objectRef, productIndex, wisconsinPick3));
        String result = (String) objectRef.k;
    }
}
