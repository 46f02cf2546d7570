package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MassachusettsNumbers;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class MassachusettsProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final MassachusettsNumbers massachusettsNumbersActivity;

	public MassachusettsProductCallback(ObjectRef<String> result, int productIndex, MassachusettsNumbers massachusettsNumbers) {
		this.result = result;
		this.productIndex = productIndex;
		this.massachusettsNumbersActivity = massachusettsNumbers;
	}

	/**
	 * Each error requests the offerings again, once, with no limit on how often. Results of the
	 * retry land in the same holder, this.result.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same, emptied holder
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new MassachusettsProductCallback(result, this.productIndex, this.massachusettsNumbersActivity));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException when productIndex is negative or not below the
				// list size.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Overwrites any earlier value, and writes null if the offering, list or product is
		// absent.
		this.result.element = productId;
	}
}
