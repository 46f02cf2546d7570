package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.PennsylvaniaTreasureHunt;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class PennsylvaniaProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final PennsylvaniaTreasureHunt pennsylvaniaTreasureHunt;

	public PennsylvaniaProductCallback(ObjectRef<String> result, int productIndex, PennsylvaniaTreasureHunt pennsylvaniaTreasureHunt) {
		this.result = result;
		this.productIndex = productIndex;
		this.pennsylvaniaTreasureHunt = pennsylvaniaTreasureHunt;
	}

	/**
	 * Each error issues exactly one new request, and attempts have no limit. The retry fills a
	 * holder that is this.result itself, so the caller gets the result.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same holder, emptied
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new PennsylvaniaProductCallback(result, this.productIndex, this.pennsylvaniaTreasureHunt));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException when productIndex is not a valid position in
				// the list.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Written as null if the main offering, the list or the product is missing.
		this.result.element = productId;
	}
}
