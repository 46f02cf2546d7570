/*
 * Runnable with three cases selected by kind, each casting the target to a different ball holder
 * and writing numbers into it as int text. Kind 0 puts the first number into a TwoBallDisplay's
 * secondBall. Kind 1 fills ball01 to ball05 of a SixBallSnapshotB from positions 0 to 4. Any other
 * kind fills ball01 to ball06 of a SixBallSnapshot from positions 0 to 5.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallSetUpdater implements Runnable {
   public final int kind;
   public final Object target;
   public final List numbers;

   public BallSetUpdater(Object target, List numbers, int kind) {
      this.kind = kind;
      this.target = target;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      // Only 0 and 1 are matched exactly, so every other value, negatives included, falls to the
      // six-ball case. The list must then hold at least six numbers.
      switch (this.kind) {
         case 0:
            TwoBallDisplay twoBalls = (TwoBallDisplay)this.target;
            List bonusNumbers = this.numbers;
            Intrinsics.checkNotNull(twoBalls, "this$0");
            Intrinsics.checkNotNull(bonusNumbers, "$randomList2");
            TextView ball = twoBalls.secondBall;
            // Only position 0 is read and later numbers are ignored, e.g. the list [4, 9] shows
            // "4".
            String text = String.valueOf(((Number)bonusNumbers.get(0)).intValue());
            ball.setText(text);
            return;
         case 1:
            SixBallSnapshotB fiveBalls = (SixBallSnapshotB)this.target;
            List fiveNumbers = this.numbers;
            Intrinsics.checkNotNull(fiveBalls, "this$0");
            Intrinsics.checkNotNull(fiveNumbers, "$randomList");
            fiveBalls.ball01.setText(String.valueOf(((Number)fiveNumbers.get(0)).intValue()));
            fiveBalls.ball02.setText(String.valueOf(((Number)fiveNumbers.get(1)).intValue()));
            fiveBalls.ball03.setText(String.valueOf(((Number)fiveNumbers.get(2)).intValue()));
            fiveBalls.ball04.setText(String.valueOf(((Number)fiveNumbers.get(3)).intValue()));
            fiveBalls.ball05.setText(String.valueOf(((Number)fiveNumbers.get(4)).intValue()));
            return;
         default:
            SixBallSnapshot sixBalls = (SixBallSnapshot)this.target;
            List sixNumbers = this.numbers;
            Intrinsics.checkNotNull(sixBalls, "this$0");
            Intrinsics.checkNotNull(sixNumbers, "$randomList");
            sixBalls.ball01.setText(String.valueOf(((Number)sixNumbers.get(0)).intValue()));
            sixBalls.ball02.setText(String.valueOf(((Number)sixNumbers.get(1)).intValue()));
            sixBalls.ball03.setText(String.valueOf(((Number)sixNumbers.get(2)).intValue()));
            sixBalls.ball04.setText(String.valueOf(((Number)sixNumbers.get(3)).intValue()));
            sixBalls.ball05.setText(String.valueOf(((Number)sixNumbers.get(4)).intValue()));
            sixBalls.ball06.setText(String.valueOf(((Number)sixNumbers.get(5)).intValue()));
            return;
      }
   }
}
