package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ConnecticutLotto;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

// Callback that stores the Qonversion ID of one product
// of the main Qonversion offering
public final class ConnecticutProductCallback implements QonversionOfferingsCallback {

	// Output holder for the resolved product ID
	public final ObjectRef<String> result;

	// Zero-based index of the product to retrieve
	public final int productIndex;

	/**
	 * Only passed on to the retry callback. onSuccess does not read it.
	 */
	public final ConnecticutLotto lottoActivity;

	public ConnecticutProductCallback(ObjectRef<String> result, int productIndex, ConnecticutLotto lottoActivity) {
		this.result = result;
		this.productIndex = productIndex;
		this.lottoActivity = lottoActivity;
	}

	/**
	 * Each error starts exactly one new request, and no counter limits them, so requests repeat
	 * for as long as errors arrive. The retry writes into this.result itself.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same holder, emptied
		ObjectRef<String> productIdentifier = this.result;
		productIdentifier.element = "";
		Qonversion.offerings(new ConnecticutProductCallback(productIdentifier, this.productIndex, this.lottoActivity));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException if productIndex is outside the list. With
				// products [A, B] and index 1, B's ID is stored.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Always overwrites result.element, with null when the offering, the list or the product is
		// missing.
		this.result.element = productId;
	}
}
