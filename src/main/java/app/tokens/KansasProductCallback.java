package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.KansasLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class KansasProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final KansasLuckyForLife kansasLuckyForLife;

	public KansasProductCallback(ObjectRef<String> result, int i, KansasLuckyForLife kansasLuckyForLife) {
		this.result = result;
		this.productIndex = i;
		this.kansasLuckyForLife = kansasLuckyForLife;
	}

	/**
	 * Every error issues one more request, with no cap on attempts. The new callback writes into a
	 * shared holder, this.result itself.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same, emptied holder
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new KansasProductCallback(result, this.productIndex, this.kansasLuckyForLife));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException for an index outside the list. With three
				// products, valid indexes are 0 to 2.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Null when the main offering, the list or the product is missing.
		this.result.element = productId;
	}
}
