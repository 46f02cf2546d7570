package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WisconsinSuperCash;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class WisconsinProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final WisconsinSuperCash wisconsinSuperCash;

	public WisconsinProductCallback(ObjectRef<String> result, int productIndex, WisconsinSuperCash wisconsinSuperCash) {
		this.result = result;
		this.productIndex = productIndex;
		this.wisconsinSuperCash = wisconsinSuperCash;
	}

	/**
	 * Each error starts exactly one new request, with unlimited attempts. The retry stores into
	 * this.result.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again, storing into the same holder
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new WisconsinProductCallback(result, this.productIndex, this.wisconsinSuperCash));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException for an index outside the list.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Overwritten with null if the offering, its list or the product is absent.
		this.result.element = productId;
	}
}
