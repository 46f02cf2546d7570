/*
 * Runnable that writes drawn numbers into a ball row chosen by kind. Lotto532Balls.scheduleDraw
 * posts it with kind 0, which fills ball1 to ball5 from list positions 0 to 4.
 * LuckyForLifeBalls.scheduleDraws posts it with kind 1; like any non-zero kind, that writes the
 * number at position 0 into ball6 only.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallRowUpdater implements Runnable {
   public final int kind;
   public final Object target;
   public final List numbers;

   public BallRowUpdater(Object target, List numbers, int kind) {
      this.kind = kind;
      this.target = target;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      // The target is cast to the class the kind implies, so a mismatch throws ClassCastException.
      // Each value is shown as its int value, e.g. 23 as "23".
      switch (this.kind) {
         case 0:
            Lotto532Balls fiveBalls = (Lotto532Balls)this.target;
            List fiveNumbers = this.numbers;
            Intrinsics.checkNotNull(fiveBalls, "this$0");
            Intrinsics.checkNotNull(fiveNumbers, "$randomList");
            fiveBalls.ball1.setText(String.valueOf(((Number)fiveNumbers.get(0)).intValue()));
            fiveBalls.ball2.setText(String.valueOf(((Number)fiveNumbers.get(1)).intValue()));
            fiveBalls.ball3.setText(String.valueOf(((Number)fiveNumbers.get(2)).intValue()));
            fiveBalls.ball4.setText(String.valueOf(((Number)fiveNumbers.get(3)).intValue()));
            fiveBalls.ball5.setText(String.valueOf(((Number)fiveNumbers.get(4)).intValue()));
            return;
         default:
            LuckyForLifeBalls luckyBalls = (LuckyForLifeBalls)this.target;
            List bonusNumbers = this.numbers;
            Intrinsics.checkNotNull(luckyBalls, "this$0");
            Intrinsics.checkNotNull(bonusNumbers, "$randomList2");
            luckyBalls.ball6.setText(String.valueOf(((Number)bonusNumbers.get(0)).intValue()));
      }
   }
}
