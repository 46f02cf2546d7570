/*
 * Copies list entries into the ball views of a FiveBallViews or a SixBallPanel when run, as
 * FiveBallViews.scheduleReveal does with branch 0 after its delay. Construction only stores the
 * owner, list and branch, so all casting and null checks happen at run time.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTaskB implements Runnable {
   /**
    * 0 selects FiveBallViews and reads five entries; any other value selects SixBallPanel and
    * reads six.
    */
   public final int branch;
   public final Object owner;
   public final List numbers;

   public BallTextTaskB(Object owner, List numbers, int branch) {
      this.branch = branch;
      this.owner = owner;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      List randomList;
      switch (this.branch) {
         case 0: 
            // A wrong owner type throws ClassCastException here, before any text changes.
            FiveBallViews fiveBalls = (FiveBallViews) this.owner;
            randomList = this.numbers;
            Intrinsics.checkNotNull(fiveBalls, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            // Entries are cast to Number and truncated by intValue, so 5 shows as "5"; with fewer
            // than five entries the earlier balls are updated and then IndexOutOfBoundsException
            // is thrown.
            fiveBalls.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            fiveBalls.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
            fiveBalls.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
            fiveBalls.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
            fiveBalls.ball5.setText(String.valueOf(((Number) randomList.get(4)).intValue()));
            return;
         default: 
            SixBallPanel sixBalls = (SixBallPanel) this.owner;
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
