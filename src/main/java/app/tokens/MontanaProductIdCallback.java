/*
 * Resolves a product's Qonversion id from the main offering for a MontanaCash screen and publishes
 * it through a shared ObjectRef. The success path selects the product at productIndex and stores
 * its id, falling back to null at any missing step. The error path writes an empty string and asks
 * Qonversion for the offerings again with a new callback on the same holder, so the value keeps
 * changing until a request succeeds.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MontanaCash;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class MontanaProductIdCallback implements QonversionOfferingsCallback {

   /**
    * Owned by the caller and passed unchanged to each retry, so all results go into one slot.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based; for example, 2 selects the third product of the main offering.
    */
   public final int productIndex;

   public final MontanaCash activity;

   public MontanaProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, MontanaCash activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }


   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
       ObjectRef<String> productIdHolder = this.productIdHolder;
       // "" stands for the failed state; each later error writes it again and starts one more
       // request.
       productIdHolder.element = ""; // Initialize the value with a default value

       // Request the offerings again
       Qonversion.offerings(new MontanaProductIdCallback(productIdHolder, productIndex, activity));
       String productId = productIdHolder.element; // Get the value from ObjectRef
   }

   @Override
   public void onSuccess(QOfferings offerings) {
      String productId = null;
      Intrinsics.checkNotNullParameter(offerings, "offerings");
      QOffering main = offerings.getMain();
      if (main != null) {
         List<QProduct> products = main.getProducts();
         if (products != null) {
            // List.get throws IndexOutOfBoundsException when productIndex is not within 0 to size
            // minus 1.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Null covers a missing main offering, a missing product list or a null product.
      productIdHolder.element = productId;
   }
}
