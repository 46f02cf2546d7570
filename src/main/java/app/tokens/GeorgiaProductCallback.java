package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.GeorgiaFantasy5;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class GeorgiaProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final GeorgiaFantasy5 georgiaFantasy5Activity;

	public GeorgiaProductCallback(ObjectRef<String> result, int productIndex, GeorgiaFantasy5 georgiaLotto) {
		this.result = result;
		this.productIndex = productIndex;
		this.georgiaFantasy5Activity = georgiaLotto;
	}

	/**
	 * Each error triggers exactly one new request, with no limit on attempts. The retry fills its
	 * holder, which is this.result, so the caller's holder gets the ID.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same holder, emptied
		ObjectRef<String> result1 = this.result;
		result1.element = "";
		Qonversion.offerings(new GeorgiaProductCallback(result1, this.productIndex, this.georgiaFantasy5Activity));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// An index outside the list throws IndexOutOfBoundsException. Index 0 selects the
				// first product.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Set to null if the main offering, its list or the product is absent.
		this.result.element = productId;
	}
}
