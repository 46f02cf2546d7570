/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk.dto.offerings;

import com.qonversion.android.sdk.dto.products.QProduct;

import java.util.List;

public final class QOffering {
    private final List<QProduct> products;

    public QOffering(List<QProduct> products) {
        this.products = products;
    }

    public List<QProduct> getProducts() {
        return products;
    }
}
