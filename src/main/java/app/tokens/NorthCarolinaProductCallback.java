package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NorthCarolinaPick4;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class NorthCarolinaProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final NorthCarolinaPick4 northCarolinaPick4;

	public NorthCarolinaProductCallback(ObjectRef<String> result, int productIndex, NorthCarolinaPick4 northCarolinaPick4) {
		this.result = result;
		this.productIndex = productIndex;
		this.northCarolinaPick4 = northCarolinaPick4;
	}

	/**
	 * Every error triggers one further request, with no limit on retries. The retry keeps the same
	 * index, activity and holder, so it writes into this.result.
	 */
	@Override
	public void onError(QonversionError qonversionError) {
		// Request the offerings again with the same holder, now emptied
		ObjectRef<String> productIdRef = this.result;
		productIdRef.element = "";
		int currentIndex = this.productIndex;
		Qonversion.offerings(new NorthCarolinaProductCallback(productIdRef, currentIndex, this.northCarolinaPick4));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering mainOffering = offerings.getMain();
		String resolvedId = null;
		if (mainOffering != null) {
			List<QProduct> products = mainOffering.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException if productIndex is outside the list.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					resolvedId = product.getQonversionID();
				}
			}
		}
		// Always overwritten, with null when the offering, the list or the product is absent.
		this.result.element = resolvedId;
	}
}
