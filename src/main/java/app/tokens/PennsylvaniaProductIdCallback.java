/*
 * Looks up a product's Qonversion id in the main offering for a PennsylvaniaPick2 screen and hands
 * it back through a shared ObjectRef. onSuccess reads the product list of the main offering, takes
 * the entry at productIndex and stores its id, or null if a step is missing. onError writes an
 * empty string and requests the offerings again with a fresh callback on the same holder, so
 * repeated failures keep sending new requests.
 */
package app.tokens;

import kotlin.jvm.internal.Intrinsics;
import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionError;
import com.qonversion.android.sdk.QonversionOfferingsCallback;
import com.qonversion.android.sdk.dto.offerings.QOffering;
import com.qonversion.android.sdk.dto.offerings.QOfferings;
import com.qonversion.android.sdk.dto.products.QProduct;
import com.brararel.lottousa.activities.PennsylvaniaPick2;
import java.util.List;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class PennsylvaniaProductIdCallback implements QonversionOfferingsCallback {

   /**
    * Shared with the caller and with each retry; no copy is made, so each write is visible through
    * the caller's reference.
    */
   public final ObjectRef<String> productIdHolder;

   /**
    * Zero-based offset into the main offering's products; 1 is the second product.
    */
   public final int productIndex;

   public final PennsylvaniaPick2 activity;

   public PennsylvaniaProductIdCallback(ObjectRef<String> productIdHolder, int productIndex, PennsylvaniaPick2 activity) {
      this.productIdHolder = productIdHolder;
      this.productIndex = productIndex;
      this.activity = activity;
   }


   @Override
   public void onError(QonversionError error) {
      Intrinsics.checkNotNullParameter(error, "error");
      ObjectRef<String> productIdHolder = this.productIdHolder;
       // "" marks the failure until a later request succeeds and writes an id or null.
       productIdHolder.element = ""; // Initialize the value with a default value
       // Request the offerings again
       Qonversion.offerings(new PennsylvaniaProductIdCallback(productIdHolder, productIndex, activity));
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
            // List.get throws IndexOutOfBoundsException for a negative index or one at or beyond
            // the list size, and the holder keeps its previous value.
            QProduct product = products.get(productIndex);
            productId = product != null ? product.getQonversionID() : null;
         }
      }
      // Stores null when the main offering, the product list or the product is absent.
      productIdHolder.element = productId;
   }
}
