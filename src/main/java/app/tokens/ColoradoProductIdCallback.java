/*
 * Looks up a product id in the main Qonversion offering for a ColoradoPick3 screen and leaves it
 * in a shared ObjectRef. onSuccess takes the product at productIndex and stores its Qonversion id,
 * or null. onError puts an empty string in the holder and requests the offerings again with a new
 * callback on the same holder, so the holder holds an id only after some onSuccess has run.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.ColoradoPick3;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class ColoradoProductIdCallback implements QonversionOfferingsCallback {

   /**
    * Shared by the caller and every retry callback, so the callback that runs last sets the value
    * the caller reads.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based position in the main offering's product list; for example, 1 selects the second
    * product.
    */
   public final int productIndex;

   public final ColoradoPick3 activity;

   public ColoradoProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, ColoradoPick3 activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }


   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
       ObjectRef<String> productIdHolder = this.productIdHolder;
       // The empty string stands for a failed lookup until a later onSuccess replaces it; each
       // further error repeats this and sends another request.
       productIdHolder.element = ""; // Initialize the value with a default value

       // Request the offerings again
       Qonversion.offerings(new ColoradoProductIdCallback(productIdHolder, productIndex, activity));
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
            // List.get throws IndexOutOfBoundsException if productIndex is negative or not below
            // the list size, such as index 2 on a two-product list.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Null here means there was no main offering, no product list or a null product entry.
      productIdHolder.element = productId;
   }
}
