/*
 * Holds four ball text views plus a delay and fills them with new numbers after that delay.
 * scheduleReveal gets a list from RandomNumbers and posts a BallTextTaskA with branch 0, which
 * writes entries 0 to 3 into ball1 to ball4. copy$default, equals and hashCode all work over the
 * same five fields, so equal objects hash alike.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;


import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class FourBallViews {
   public final TextView ball1;
   public final TextView ball2;
   public final TextView ball3;
   public final TextView ball4;
   /**
    * Milliseconds passed to Handler.postDelayed; it is also compared in equals and hashed.
    */
   public final long delayMillis;

   // Each bit set in mask takes that value from source instead of the argument.
   public static FourBallViews copy$default(FourBallViews source, TextView ball1, TextView ball2, TextView ball3, TextView ball4, long delayMillis, int mask) {
      // For example, mask 17 (1 + 16) keeps ball1 and delayMillis from source and uses the other
      // three balls as passed; with mask 0, source is never read.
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
         delayMillis = source.delayMillis;
      }

      // Checked after the merge, so a null from either the argument or source throws
      // NullPointerException with the ball's name.
      Intrinsics.checkNotNull(ball1, "Ball01");
      Intrinsics.checkNotNull(ball2, "Ball02");
      Intrinsics.checkNotNull(ball3, "Ball03");
      Intrinsics.checkNotNull(ball4, "Ball04");
      return new FourBallViews(ball1, ball2, ball3, ball4, delayMillis);
   }

   public FourBallViews(TextView ball1, TextView ball2, TextView ball3, TextView ball4, long delayMillis) {
      this.ball1 = ball1;
      this.ball2 = ball2;
      this.ball3 = ball3;
      this.ball4 = ball4;
      this.delayMillis = delayMillis;
   }

   /**
    * new Handler() uses the calling thread's Looper, so this has to be called on a Looper thread
    * such as the main thread; the task runs there once delayMillis has passed.
    */
   public final void scheduleReveal() {
      // BallTextTaskA branch 0 reads indices 0 to 3, so the returned list needs at least four
      // Number entries.
      List randomList = RandomNumbers.randomNumbers(1, 35, 4);
      (new Handler()).postDelayed(new BallTextTaskA(this, randomList, 0), this.delayMillis);
   }

   @Override
   public String toString() {
      return LabelFormatter.finish(new StringBuilder("Ball4f35(Ball01=").append(this.ball1).append(", Ball02=").append(this.ball2).append(", Ball03=").append(this.ball3).append(", Ball04=").append(this.ball4).append(", time="), this.delayMillis, ')');
   }

   @Override
   public int hashCode() {
      int hash = this.ball1.hashCode() * 31;
      int hash1 = (hash + this.ball2.hashCode()) * 31;
      int hash2 = (hash1 + this.ball3.hashCode()) * 31;
      int hash3 = (hash2 + this.ball4.hashCode()) * 31;
      // The delay folds high and low halves by XOR, so 250 adds 250; int overflow in the chain
      // above wraps.
      long delay = this.delayMillis;
      return hash3 + (int) (delay ^ delay >>> 32);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FourBallViews)) {
         return false;
      } else {
         FourBallViews that = (FourBallViews)other;
         if (!Intrinsics.areEqual(this.ball1, that.ball1)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball2, that.ball2)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball3, that.ball3)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ball4, that.ball4)) {
            return false;
         } else {
            return this.delayMillis == that.delayMillis;
         }
      }
   }
}
