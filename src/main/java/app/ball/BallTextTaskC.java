/*
 * Sets one ball's text from a list when run, on one of two owner types picked by an int stored at
 * construction.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills a single ball from the first list entry. Branch 0 sets ball5 of a FiveBallPanel,
 * and any other value sets ball2 of a SixBallSet9.
 */
public final class BallTextTaskC implements Runnable {
   public final int branch;
   public final Object owner;
   /**
    * Only index 0 is read, so a one-entry list is enough; an empty list throws
    * IndexOutOfBoundsException, and a non-Number entry throws ClassCastException.
    */
   public final List numbers;

   public BallTextTaskC(Object owner, List numbers, int branch) {
      this.branch = branch;
      this.owner = owner;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      List randomList2;
      switch (this.branch) {
         case 0: 
            FiveBallPanel panel = (FiveBallPanel) this.owner;
            randomList2 = this.numbers;
            Intrinsics.checkNotNull(panel, "this$0");
            Intrinsics.checkNotNull(randomList2, "$randomList2");
            // BallTextTaskE branch 0 fills ball1 to ball4 of a FiveBallPanel, which leaves ball5
            // to this path and its own list.
            panel.ball5.setText(String.valueOf(((Number) randomList2.get(0)).intValue()));
            return;
         default: 
            SixBallSet9 ballSet = (SixBallSet9) this.owner;
            randomList2 = this.numbers;
            Intrinsics.checkNotNull(ballSet, "this$0");
            Intrinsics.checkNotNull(randomList2, "$randomList2");
            ballSet.ball2.setText(String.valueOf(((Number) randomList2.get(0)).intValue()));
            return;

      }
   }
}
