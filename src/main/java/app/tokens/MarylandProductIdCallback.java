/*
 * Resolves the Qonversion id of one product in the main offering for a MarylandPick4 screen and
 * writes it into a caller-owned ObjectRef. onSuccess walks from the offerings to the main
 * offering, then to its products, then to the entry at productIndex. onError stores an empty
 * string and starts another offerings request with an identical callback, so the holder changes
 * each time a request finishes.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.MarylandPick4;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class MarylandProductIdCallback implements QonversionOfferingsCallback {

   /**
    * One holder is shared across the first request and all retries, so every outcome lands in the
    * same place.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based; 0 is the first product of the main offering.
    */
   public final int productIndex;

   public final MarylandPick4 activity;

   public MarylandProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, MarylandPick4 activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }

   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
       ObjectRef<String> productIdHolder = this.productIdHolder;
       // "" records the failure for anyone who reads the holder before the next request completes;
       // a later success replaces it.
       productIdHolder.element = ""; // Initialize the value with a default value

       // Request the offerings again
       Qonversion.offerings(new MarylandProductIdCallback(productIdHolder, productIndex, activity));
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
            // Indexes past the end throw IndexOutOfBoundsException, such as index 1 on a
            // one-product list, and leave the holder unchanged.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Ends as null if any step from offerings to product gives null.
      productIdHolder.element = productId;
   }
}
