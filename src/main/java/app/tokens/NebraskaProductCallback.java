package app.tokens;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NebraskaLuckyForLife;

import java.util.List;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Stores in result.element the Qonversion ID of the product at productIndex in the main offering.
 */
public final class NebraskaProductCallback implements QonversionOfferingsCallback {

	public final ObjectRef<String> result;

	public final int productIndex;

	public final NebraskaLuckyForLife nebraskaLuckyForLife;

	public NebraskaProductCallback(ObjectRef<String> result, int productIndex, NebraskaLuckyForLife nebraskaLuckyForLife) {
		this.result = result;
		this.productIndex = productIndex;
		this.nebraskaLuckyForLife = nebraskaLuckyForLife;
	}

	/**
	 * Each error sends exactly one new request, and attempts are unlimited. The retry writes into
	 * the same holder, so this.result gets the retry's result.
	 */
	@Override
	public void onError(QonversionError error) {
		// Request the offerings again with the same holder, now emptied
		ObjectRef<String> result = this.result;
		result.element = "";
		Qonversion.offerings(new NebraskaProductCallback(result, this.productIndex, this.nebraskaLuckyForLife));
	}

	@Override
	public void onSuccess(QOfferings offerings) {
		QOffering main = offerings.getMain();
		String productId = null;
		if (main != null) {
			List<QProduct> products = main.getProducts();
			if (products != null) {
				// Throws IndexOutOfBoundsException if the index is out of range. With products [A,
				// B], index 1 gives B.
				QProduct product = products.get(this.productIndex);
				if (product != null) {
					productId = product.getQonversionID();
				}
			}
		}
		// Null if the main offering, its list or the product is missing.
		this.result.element = productId;
	}
}
