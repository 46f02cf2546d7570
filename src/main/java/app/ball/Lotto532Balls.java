/*
 * Holds five ball views and a delay, and fills the views with a random five-number draw once that
 * delay has passed. scheduleDraw builds the list with RandomNumbers and posts a kind-0
 * BallRowUpdater, which writes positions 0 to 4 into ball1 to ball5. copy rebuilds an instance
 * from selected fields of another. equals, hashCode and toString cover all six fields in the same
 * order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;

public final class Lotto532Balls {
   public final long delayMillis;
   public final TextView ball1;
   public final TextView ball2;
   public final TextView ball3;
   public final TextView ball4;
   public final TextView ball5;

   public Lotto532Balls(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis) {
      this.ball1 = ball1;
      this.ball2 = ball2;
      this.ball3 = ball3;
      this.ball4 = ball4;
      this.ball5 = ball5;
      this.delayMillis = delayMillis;
   }

   // Views whose mask bit is set are taken from source; the others are null and fail the checks.
   public static Lotto532Balls copy(Lotto532Balls source, TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis, int mask) {
      TextView newBall1;
      if ((mask & 1) != 0) {
         newBall1 = source.ball1;
      } else {
         newBall1 = null;
      }

      TextView newBall2;
      if ((mask & 2) != 0) {
         newBall2 = source.ball2;
      } else {
         newBall2 = null;
      }

      TextView newBall3;
      if ((mask & 4) != 0) {
         newBall3 = source.ball3;
      } else {
         newBall3 = null;
      }

      TextView newBall4;
      if ((mask & 8) != 0) {
         newBall4 = source.ball4;
      } else {
         newBall4 = null;
      }

      TextView newBall5;
      if ((mask & 16) != 0) {
         newBall5 = source.ball5;
      } else {
         newBall5 = null;
      }

      // Bit 32 takes the delay from source; without it the delayMillis argument is kept. So mask
      // 63 yields a copy equal to source, and mask 31 keeps source's views with a new delay.
      if ((mask & 32) != 0) {
         delayMillis = source.delayMillis;
      }
      Intrinsics.checkNotNull(newBall1, "Ball01");
      Intrinsics.checkNotNull(newBall2, "Ball02");
      Intrinsics.checkNotNull(newBall3, "Ball03");
      Intrinsics.checkNotNull(newBall4, "Ball04");
      Intrinsics.checkNotNull(newBall5, "Ball05");
      return new Lotto532Balls(newBall1, newBall2, newBall3, newBall4, newBall5, delayMillis);
   }

   /**
    * Creates a Handler with no Looper argument, so it must be called on a thread that has a
    * Looper, such as the main thread. The views are then written on that same thread.
    */
   public final void scheduleDraw() {
      // The arguments 1, 32 and 5 go to RandomNumbers.randomNumbers. The updater reads five
      // positions, so the list must hold at least five numbers.
      List numbers = RandomNumbers.randomNumbers(1, 32, 5);
      (new Handler()).postDelayed(new BallRowUpdater(this, numbers, 0), this.delayMillis);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Lotto532Balls)) {
         return false;
      } else {
         Lotto532Balls that = (Lotto532Balls)other;
         return Intrinsics.areEqual(this.ball1, that.ball1) && Intrinsics.areEqual(this.ball2, that.ball2) && Intrinsics.areEqual(this.ball3, that.ball3) && Intrinsics.areEqual(this.ball4, that.ball4) && Intrinsics.areEqual(this.ball5, that.ball5) && this.delayMillis == that.delayMillis;
      }
   }

   @Override
   public int hashCode() {
      int hash = this.ball1.hashCode() * 31;
      hash = (hash + this.ball2.hashCode()) * 31;
      hash = (hash + this.ball3.hashCode()) * 31;
      hash = (hash + this.ball4.hashCode()) * 31;
      hash = (hash + this.ball5.hashCode()) * 31;
      long delay = this.delayMillis;
      // The delay is folded to an int by xoring its upper and lower 32 bits, as Long.hashCode
      // does. A delay of 1000 has zero upper bits and adds 1000.
      return hash + (int)(delay ^ delay >>> 32);
   }

   @Override
   public String toString() {
      // The label starts with Ball5f32 rather than the class name, so searches in logs must use
      // that prefix.
      StringBuilder builder = new StringBuilder("Ball5f32(Ball01=");
      builder.append(this.ball1);
      builder.append(", Ball02=");
      builder.append(this.ball2);
      builder.append(", Ball03=");
      builder.append(this.ball3);
      builder.append(", Ball04=");
      builder.append(this.ball4);
      builder.append(", Ball05=");
      builder.append(this.ball5);
      builder.append(", time=");
      return LabelFormatter.finish(builder, this.delayMillis, ')');
   }
}
