package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ColoradoLotto;

import java.util.List;
import java.util.Objects;

import l7.s_2;
import app.crypto.c00;

public final class ColoradoLottoProductCallback implements QonversionOfferingsCallback {
    public final ColoradoLotto activity;
    public final int productIndex;
    public final s_2<String> resultHolder;

    public ColoradoLottoProductCallback(s_2<String> resultHolder, int productIndex, ColoradoLotto activity) {
        this.resultHolder = resultHolder;
        this.productIndex = productIndex;
        this.activity = activity;
    }

    @Override
    public void onSuccess(QOfferings offerings) {
        c00.i(offerings, "offerings");
        QOffering main = offerings.getMain();
        String productID = null;
        if (main != null) {
            List<QProduct> products = main.getProducts();
            if (products != null) {
                QProduct product = products.get(productIndex);
                if (product != null) {
                    productID = product.getQonversionID();
                }
            }
        }
        this.resultHolder.k = productID;
    }

    @Override
    public void onError(QonversionError error) {
        c00.i(error, "error");
        ColoradoLotto activity = this.activity;
        int productIndex = this.productIndex;
        int value = ColoradoLotto.DEFAULT_VALUE;
        Objects.requireNonNull(activity);
        // Request the offerings again with a fresh holder
        s_2<String> retryHolder = new s_2<>();
        retryHolder.k = "";
        Qonversion.offerings(new ColoradoLottoProductCallback(retryHolder, productIndex, activity));
        String activatedPurchaseID = retryHolder.k;
    }
}
