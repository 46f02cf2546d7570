/*
 * Holds five ball text views plus a delay and fills them with new numbers once that delay has
 * passed. scheduleReveal gets a list from RandomNumbers and posts a BallTextTaskB with branch 0,
 * which writes the entries into ball1 to ball5 in order. copy$default, equals and hashCode all
 * cover the same six fields, so objects with equal fields compare equal and hash alike.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;


import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class FiveBallViews {
   public final TextView ball1;
   public final TextView ball2;
   public final TextView ball3;
   public final TextView ball4;
   public final TextView ball5;
   /**
    * Milliseconds handed to Handler.postDelayed; it also takes part in equals and hashCode.
    */
   public final long delayMillis;

   // Each bit set in mask takes that value from source instead of the argument.
   public static FiveBallViews copy$default(FiveBallViews source, TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis, int mask) {
      // For example, mask 33 (1 + 32) keeps ball1 and delayMillis from source and uses the other
      // arguments as given; with mask 0, source is never read.
      if ((mask & 1) != 0) {
         ball1 = source.ball1;
      }

      if ((mask & 2) != 0) {
         ball2 = source.ball2;
      }

      if ((mask & 4) != 0) {
         ball3 = source.ball3;
      }

      if ((mask & 8) != 0) {
         ball4 = source.ball4;
      }

      if ((mask & 16) != 0) {
         ball5 = source.ball5;
      }

      if ((mask & 32) != 0) {
         delayMillis = source.delayMillis;
      }

      // Runs after the mask merge, so a null that comes from either the argument or source throws
      // NullPointerException naming that ball.
      Intrinsics.checkNotNull(ball1, "Ball01");
      Intrinsics.checkNotNull(ball2, "Ball02");
      Intrinsics.checkNotNull(ball3, "Ball03");
      Intrinsics.checkNotNull(ball4, "Ball04");
      Intrinsics.checkNotNull(ball5, "Ball05");
      return new FiveBallViews(ball1, ball2, ball3, ball4, ball5, delayMillis);
   }

   public FiveBallViews(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis) {
      this.ball1 = ball1;
      this.ball2 = ball2;
      this.ball3 = ball3;
      this.ball4 = ball4;
      this.ball5 = ball5;
      this.delayMillis = delayMillis;
   }

   /**
    * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
    * thread, normally the main thread where TextView updates belong; each call posts a new task
    * with a new list.
    */
   public final void scheduleReveal() {
      // The list must hold at least five Number entries, because BallTextTaskB branch 0 reads
      // indices 0 to 4.
      List randomList = RandomNumbers.randomNumbers(1, 37, 5);
      (new Handler()).postDelayed(new BallTextTaskB(this, randomList, 0), this.delayMillis);
   }

   @Override
   public String toString() {
      return LabelFormatter.finish(new StringBuilder("Ball5f37(Ball01=").append(this.ball1).append(", Ball02=").append(this.ball2).append(", Ball03=").append(this.ball3).append(", Ball04=").append(this.ball4).append(", Ball05=").append(this.ball5).append(", time="), this.delayMillis, ')');
   }

   @Override
   public int hashCode() {
      // Each ball's hash is added and then multiplied by 31, with int overflow wrapping; every
      // ball must be non-null here because each one is dereferenced.
      int hash = this.ball1.hashCode() * 31;
      int hash1 = (hash + this.ball2.hashCode()) * 31;
      int hash2 = (hash1 + this.ball3.hashCode()) * 31;
      int hash3 = (hash2 + this.ball4.hashCode()) * 31;
      int hash4 = (hash3 + this.ball5.hashCode()) * 31;
      // XOR folds the delay's high and low 32 bits together, so 1500 contributes 1500 and 2^32
      // contributes 1.
      long delay = this.delayMillis;
      return hash4 + (int) (delay ^ delay >>> 32);
   }

   @Override
   public boolean equals(Object other) {
      // Only another FiveBallViews can match; the views are compared with null-tolerant areEqual
      // and the delay with ==.
      if (this == other) {
         return true;
      } else if (!(other instanceof FiveBallViews)) {
         return false;
      } else {
         FiveBallViews that = (FiveBallViews)other;
         if (!Intrinsics.areEqual(this.ball1, that.ball1)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball2, that.ball2)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball3, that.ball3)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball4, that.ball4)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball5, that.ball5)) {
            return false;
         } else {
            return this.delayMillis == that.delayMillis;
         }
      }
   }
}
