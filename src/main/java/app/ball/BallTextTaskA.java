/*
 * Writes a list of numbers into the ball text views of one of three owners once it runs, as
 * FourBallViews.scheduleReveal does with branch 0 after its delay. The constructor only stores the
 * owner, the list and the branch. run later casts the owner according to the branch and copies
 * entries in order into ball1 onward.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTaskA implements Runnable {
   /**
    * Picks the owner type in run: 0 means FourBallViews, 1 means FiveBallSet43, and any other
    * value means LotteryBoard6Alt.
    */
   public final int branch;
   public final Object owner;
   /**
    * Read only by position, and every entry read must be a Number; branch 0 needs four entries,
    * branch 1 five, and any other branch six.
    */
   public final List numbers;

   public BallTextTaskA(Object owner, List numbers, int branch) {
      this.branch = branch;
      this.owner = owner;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      List randomList;
      // A mismatched owner throws ClassCastException at the cast, before any view changes; a null
      // owner or list fails checkNotNull with NullPointerException.
      switch (this.branch) {
         case 0: 
            FourBallViews fourBalls = (FourBallViews) this.owner;
            randomList = this.numbers;
            Intrinsics.checkNotNull(fourBalls, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            // Each entry is truncated by intValue and shown in decimal, so 12 and 12.9 both show
            // as "12"; a list with only two entries sets ball1 and ball2 and then throws
            // IndexOutOfBoundsException.
            fourBalls.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            fourBalls.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
            fourBalls.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
            fourBalls.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
            return;
         case 1:
            FiveBallSet43 fiveBalls = (FiveBallSet43) this.owner;
            randomList = this.numbers;
            Intrinsics.checkNotNull(fiveBalls, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            fiveBalls.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            fiveBalls.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
            fiveBalls.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
            fiveBalls.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
            fiveBalls.ball5.setText(String.valueOf(((Number) randomList.get(4)).intValue()));
            return;
         default: 
            LotteryBoard6Alt sixBalls = (LotteryBoard6Alt) this.owner;
            randomList = this.numbers;
            Intrinsics.checkNotNull(sixBalls, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            sixBalls.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            sixBalls.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
            sixBalls.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
            sixBalls.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
            sixBalls.ball5.setText(String.valueOf(((Number) randomList.get(4)).intValue()));
            sixBalls.ball6.setText(String.valueOf(((Number) randomList.get(5)).intValue()));
            return;

      }
   }
}
