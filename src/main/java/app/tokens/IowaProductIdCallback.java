/*
 * Fetches the Qonversion id of one product from the main offering for an IowaPick3 screen and
 * writes it into a shared ObjectRef. A successful fetch stores the id of the product at
 * productIndex, or null. A failed fetch stores an empty string and sends a new offerings request
 * whose callback writes to the same holder, so callers see a real id only once onSuccess has run.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.IowaPick3;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class IowaProductIdCallback implements QonversionOfferingsCallback {

   /**
    * The caller keeps a reference to this holder; retries reuse it rather than creating a new one.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Index into the main offering's products, counted from zero.
    */
   public final int productIndex;

   public final IowaPick3 activity;

   public IowaProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, IowaPick3 activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }


   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
       ObjectRef<String> productIdHolder = this.productIdHolder;
       // The empty string marks the error case; the retry that follows may overwrite it with an id
       // or null, and another error starts the cycle again.
       productIdHolder.element = ""; // Initialize the value with a default value

       // Request the offerings again
       Qonversion.offerings(new IowaProductIdCallback(productIdHolder, productIndex, activity));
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
            // If productIndex is out of range, such as 3 on a three-item list, List.get throws
            // IndexOutOfBoundsException and the holder keeps its old value.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Set to null when the main offering, its product list or the chosen entry is missing.
      productIdHolder.element = productId;
   }
}
