package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.TexasPick3;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class TexasProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final TexasPick3 texasPick3Activity;

	public TexasProductCallback(ObjectRef<String> result, int productIndex, TexasPick3 texasPick3) {
		this.result = result;
		this.productIndex = productIndex;
		this.texasPick3Activity = texasPick3;
	}

	/**
	 * One new request per error, with no cap on attempts. The retry writes only into its own
	 * holder, which is this.result too.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same holder, emptied
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new TexasProductCallback(result, this.productIndex, this.texasPick3Activity));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// An index outside the list throws IndexOutOfBoundsException.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Null whenever the offering, the list or the product is missing.
		this.result.element = productId;
	}
}
