/*
 * Finds the Qonversion id of one product in the main offering for a WisconsinAllOrNothing screen
 * and places it in a shared ObjectRef. onSuccess follows offerings, then the main offering, then
 * its products, then the entry at productIndex, and stores that product's id or null. onError
 * writes an empty string and issues a new offerings request with an identical callback, so each
 * failure triggers one more attempt that writes to the same holder.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.WisconsinAllOrNothing;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class WisconsinProductIdCallback implements QonversionOfferingsCallback {

   /**
    * The caller and every retry hold the same reference, so a late success overwrites an earlier
    * empty string.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based index into the main offering's product list; 0 means the first product.
    */
   public final int productIndex;

   public final WisconsinAllOrNothing activity;

   public WisconsinProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, WisconsinAllOrNothing activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }

   @Override

      public void onError(QonversionError error) {
           Intrinsics.checkNotNullParameter(error, "error");
                ObjectRef<String> productIdHolder = this.productIdHolder;
               // "" records the failed attempt; only a later onSuccess replaces it with an id or
               // null.
               productIdHolder.element = ""; // Initialize the value with a default value

               // Request the offerings again
               Qonversion.offerings(new WisconsinProductIdCallback(productIdHolder, productIndex, activity));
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
            // List.get throws IndexOutOfBoundsException for an index past the end, such as 5 on a
            // five-product list, leaving the holder as it was.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Null if the main offering, its product list or the chosen product is missing.
      productIdHolder.element = productId;
   }
}
