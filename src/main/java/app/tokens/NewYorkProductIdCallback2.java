/*
 * Obtains the Qonversion id of one product in the main offering for a NewYorkWin4 screen and
 * stores it in a shared ObjectRef. If the fetch succeeds, the id of the product at productIndex is
 * stored, or null if part of the chain is missing. If it fails, the holder gets an empty string
 * and a new callback with the same holder, index and activity requests the offerings again.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.NewYorkWin4;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class NewYorkProductIdCallback2 implements QonversionOfferingsCallback {

   /**
    * The same holder object goes to every retry, so the caller reads whichever result was written
    * last.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based product position; 0 selects the first product.
    */
   public final int productIndex;

   public final NewYorkWin4 activity;

   public NewYorkProductIdCallback2(ObjectRef<String> productIdHolder, int productIndex, NewYorkWin4 activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }


   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
      ObjectRef<String> productIdHolder = this.productIdHolder;
       // The empty string records that this attempt failed; the next request's callback will
       // overwrite it with an id, null or another empty string.
       productIdHolder.element = ""; // Initialize the value with a default value
       // Request the offerings again
       Qonversion.offerings(new NewYorkProductIdCallback2(productIdHolder, productIndex, activity));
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
            // An index outside the list, such as 4 on a four-entry list, makes List.get throw
            // IndexOutOfBoundsException.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Null when there is no main offering, no product list or a null entry at that index.
      productIdHolder.element = productId;
   }
}
