/*
 * Holds eight ball views and one delay, and once that delay has passed shows eight distinct
 * numbers drawn from 1 to 32. scheduleDraws builds the draw with Kotlin collection helpers rather
 * than RandomNumbers. It posts the draw to a SixBallTextRunnable of kind 1 through a Handler. copy
 * selects fields of another instance by mask, and equals, hashCode and toString cover all eight
 * views and the delay.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import app.text.LabelFormatter;

public final class LuckyLinesBalls {
   /**
    * Milliseconds between the scheduleDraws call and the views being filled; it also takes part in
    * equals and hashCode.
    */
   public final long delayMillis;
   public final TextView ball1;
   public final TextView ball2;
   public final TextView ball3;
   public final TextView ball4;
   public final TextView ball5;
   public final TextView ball6;
   public final TextView ball7;
   public final TextView ball8;

   public LuckyLinesBalls(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, TextView ball7, TextView ball8, long delayMillis) {
      this.ball1 = ball1;
      this.ball2 = ball2;
      this.ball3 = ball3;
      this.ball4 = ball4;
      this.ball5 = ball5;
      this.ball6 = ball6;
      this.ball7 = ball7;
      this.ball8 = ball8;
      this.delayMillis = delayMillis;
   }

   // Views whose mask bit is set are taken from source; the others are null and fail the checks.
   public static LuckyLinesBalls copy(LuckyLinesBalls source, TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, TextView ball7, TextView ball8, long delayMillis, int mask) {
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

      TextView newBall6;
      if ((mask & 32) != 0) {
         newBall6 = source.ball6;
      } else {
         newBall6 = null;
      }

      TextView newBall7;
      if ((mask & 64) != 0) {
         newBall7 = source.ball7;
      } else {
         newBall7 = null;
      }

      TextView newBall8;
      if ((mask & 128) != 0) {
         newBall8 = source.ball8;
      } else {
         newBall8 = null;
      }

      // Views take bits 1 to 128 and the delay takes bit 256, so copying all nine fields needs
      // mask 511. Mask 255 copies the views while using the delayMillis argument.
      if ((mask & 256) != 0) {
         delayMillis = source.delayMillis;
      }
      Intrinsics.checkNotNull(newBall1, "Ball01");
      Intrinsics.checkNotNull(newBall2, "Ball02");
      Intrinsics.checkNotNull(newBall3, "Ball03");
      Intrinsics.checkNotNull(newBall4, "Ball04");
      Intrinsics.checkNotNull(newBall5, "Ball05");
      Intrinsics.checkNotNull(newBall6, "Ball06");
      Intrinsics.checkNotNull(newBall7, "Ball07");
      Intrinsics.checkNotNull(newBall8, "Ball08");
      return new LuckyLinesBalls(newBall1, newBall2, newBall3, newBall4, newBall5, newBall6, newBall7, newBall8, delayMillis);
   }

   /**
    * Kotlin's IntRange(1, 32) includes both ends, giving 32 values. Shuffling them and taking the
    * first 8 yields a random order without repeats, e.g. [17, 3, 29, 8, 1, 22, 14, 30]. The
    * Handler has no Looper argument, so this must run on a thread with a Looper.
    */
   public final void scheduleDraws() {
      // Eight numbers out of 1..32.
      List numbers = CollectionsKt.take(CollectionsKt.shuffled(CollectionsKt.toList(new IntRange(1, 32))), 8);
      (new Handler()).postDelayed(new SixBallTextRunnable(this, numbers, 1), this.delayMillis);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LuckyLinesBalls)) {
         return false;
      } else {
         LuckyLinesBalls that = (LuckyLinesBalls)other;
         // All eight views are compared pairwise with null-safe Intrinsics.areEqual, then the
         // delay; the first mismatch ends the check.
         return Intrinsics.areEqual(this.ball1, that.ball1) && Intrinsics.areEqual(this.ball2, that.ball2) && Intrinsics.areEqual(this.ball3, that.ball3) && Intrinsics.areEqual(this.ball4, that.ball4) && Intrinsics.areEqual(this.ball5, that.ball5) && Intrinsics.areEqual(this.ball6, that.ball6) && Intrinsics.areEqual(this.ball7, that.ball7) && Intrinsics.areEqual(this.ball8, that.ball8) && this.delayMillis == that.delayMillis;
      }
   }

   @Override
   public int hashCode() {
      // Runs eight rounds of (hash + view.hashCode()) * 31 in field order. Int overflow wraps as
      // Java defines, so large view hashes still give a valid result.
      int hash = this.ball1.hashCode() * 31;
      hash = (hash + this.ball2.hashCode()) * 31;
      hash = (hash + this.ball3.hashCode()) * 31;
      hash = (hash + this.ball4.hashCode()) * 31;
      hash = (hash + this.ball5.hashCode()) * 31;
      hash = (hash + this.ball6.hashCode()) * 31;
      hash = (hash + this.ball7.hashCode()) * 31;
      hash = (hash + this.ball8.hashCode()) * 31;
      long delay = this.delayMillis;
      // The delay is folded by xoring its upper 32 bits into the lower ones before the int cast;
      // for example, a delay of 1000 adds 1000.
      return hash + (int)(delay ^ delay >>> 32);
   }

   @Override
   public String toString() {
      // The printed form starts with BallLuckyLines and lists Ball01 to Ball08, leaving the delay
      // and closing ')' to LabelFormatter.finish.
      StringBuilder builder = new StringBuilder("BallLuckyLines(Ball01=");
      builder.append(this.ball1);
      builder.append(", Ball02=");
      builder.append(this.ball2);
      builder.append(", Ball03=");
      builder.append(this.ball3);
      builder.append(", Ball04=");
      builder.append(this.ball4);
      builder.append(", Ball05=");
      builder.append(this.ball5);
      builder.append(", Ball06=");
      builder.append(this.ball6);
      builder.append(", Ball07=");
      builder.append(this.ball7);
      builder.append(", Ball08=");
      builder.append(this.ball8);
      builder.append(", time=");
      return LabelFormatter.finish(builder, this.delayMillis, ')');
   }
}
