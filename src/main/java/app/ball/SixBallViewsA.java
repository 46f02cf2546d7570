/*
 * Bundles six ball text views with a delay and schedules a filler task that receives this object
 * and a new list of numbers. scheduleReveal gets the list from RandomNumbers with the arguments 1,
 * 40 and 6 and posts a BallTextTask2 built with branch 1 through a Handler after delayMillis.
 * copy$default, equals and hashCode all cover the same seven fields, so copies with equal fields
 * compare equal and hash alike.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;


import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallViewsA {
   public final TextView ball1;
   public final TextView ball2;
   public final TextView ball3;
   public final TextView ball4;
   public final TextView ball5;
   public final TextView ball6;
   /**
    * Milliseconds before the posted task runs; it is also compared in equals and hashed in
    * hashCode.
    */
   public final long delayMillis;

   // Each bit set in mask takes that value from source instead of the argument.
   public static SixBallViewsA copy$default(SixBallViewsA source, TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, long delayMillis, int mask) {
      // For example, mask 96 (32 + 64) keeps ball6 and delayMillis from source, and mask 127
      // copies every field; with mask 0, source is never read.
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
         ball6 = source.ball6;
      }

      if ((mask & 64) != 0) {
         delayMillis = source.delayMillis;
      }

      // Checked after the merge, so a null from either the argument or source throws
      // NullPointerException with a message naming the ball.
      Intrinsics.checkNotNull(ball1, "Ball01");
      Intrinsics.checkNotNull(ball2, "Ball02");
      Intrinsics.checkNotNull(ball3, "Ball03");
      Intrinsics.checkNotNull(ball4, "Ball04");
      Intrinsics.checkNotNull(ball5, "Ball05");
      Intrinsics.checkNotNull(ball6, "Ball06");
      return new SixBallViewsA(ball1, ball2, ball3, ball4, ball5, ball6, delayMillis);
   }

   public SixBallViewsA(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, long delayMillis) {
      this.ball1 = ball1;
      this.ball2 = ball2;
      this.ball3 = ball3;
      this.ball4 = ball4;
      this.ball5 = ball5;
      this.ball6 = ball6;
      this.delayMillis = delayMillis;
   }

   /**
    * The no-argument Handler binds to the calling thread's Looper, so this needs a Looper thread,
    * normally the main thread; each call posts a separate task carrying its own list.
    */
   public final void scheduleReveal() {
      List randomList = RandomNumbers.randomNumbers(1, 40, 6);
      (new Handler()).postDelayed(new BallTextTask2(this, randomList, 1), this.delayMillis);
   }

   @Override
   public String toString() {
      return LabelFormatter.finish(new StringBuilder("Ball6f40(Ball01=").append(this.ball1).append(", Ball02=").append(this.ball2).append(", Ball03=").append(this.ball3).append(", Ball04=").append(this.ball4).append(", Ball05=").append(this.ball5).append(", Ball06=").append(this.ball6).append(", time="), this.delayMillis, ')');
   }

   @Override
   public int hashCode() {
      // A 31-multiplier chain over the six balls in order; each must be non-null, and int overflow
      // wraps.
      int hash = this.ball1.hashCode() * 31;
      int hash1 = (hash + this.ball2.hashCode()) * 31;
      int hash2 = (hash1 + this.ball3.hashCode()) * 31;
      int hash3 = (hash2 + this.ball4.hashCode()) * 31;
      int hash4 = (hash3 + this.ball5.hashCode()) * 31;
      int hash5 = (hash4 + this.ball6.hashCode()) * 31;
      // XOR folds the delay's two 32-bit halves, so 2000 contributes 2000 and 2^32 contributes 1.
      long delay = this.delayMillis;
      return hash5 + (int) (delay ^ delay >>> 32);
   }

   @Override
   public boolean equals(Object other) {
      // Only another SixBallViewsA can match; the views are compared with null-tolerant areEqual
      // and the delay with ==.
      if (this == other) {
         return true;
      } else if (!(other instanceof SixBallViewsA)) {
         return false;
      } else {
         SixBallViewsA that = (SixBallViewsA)other;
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
         } else if (!Intrinsics.areEqual(this.ball6, that.ball6)) {
            return false;
         } else {
            return this.delayMillis == that.delayMillis;
         }
      }
   }
}
