/*
 * Runnable that copies a list of numbers into the ball fields of a target object whose class is
 * chosen by kind. Kind 0 fills the five balls of a Ball5of47Display from list positions 0 to 4.
 * Any other kind fills only ball5 of a SixBallSet9 from position 0.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallIndexUpdater implements Runnable {
   public final int kind;
   public final Object target;
   public final List numbers;

   public BallIndexUpdater(Object target, List numbers, int kind) {
      this.kind = kind;
      this.target = target;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      // If the kind does not match the target's class, the cast throws ClassCastException. A list
      // shorter than the positions read throws IndexOutOfBoundsException.
      switch (this.kind) {
         case 0:
            Ball5of47Display fiveBalls = (Ball5of47Display)this.target;
            List fiveNumbers = this.numbers;
            Intrinsics.checkNotNull(fiveBalls, "this$0");
            Intrinsics.checkNotNull(fiveNumbers, "$randomList");
            // Each element is read as a Number and shown as its int value, so an Integer 12
            // becomes the text "12".
            fiveBalls.firstBall.setText(String.valueOf(((Number)fiveNumbers.get(0)).intValue()));
            fiveBalls.secondBall.setText(String.valueOf(((Number)fiveNumbers.get(1)).intValue()));
            fiveBalls.thirdBall.setText(String.valueOf(((Number)fiveNumbers.get(2)).intValue()));
            fiveBalls.fourthBall.setText(String.valueOf(((Number)fiveNumbers.get(3)).intValue()));
            fiveBalls.fifthBall.setText(String.valueOf(((Number)fiveNumbers.get(4)).intValue()));
            return;
         default:
            SixBallSet9 sixBalls = (SixBallSet9)this.target;
            List singleNumber = this.numbers;
            Intrinsics.checkNotNull(sixBalls, "this$0");
            Intrinsics.checkNotNull(singleNumber, "$randomList5");
            sixBalls.ball5.setText(String.valueOf(((Number)singleNumber.get(0)).intValue()));
      }
   }
}
