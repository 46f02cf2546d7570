/*
 * Fills ball text views from a list when run, with the target views and the number of entries read
 * fixed by the branch stored at construction.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sets the numbers on one of three owners chosen by the branch: 0 takes FiveBallPanel, 1
 * takes FiveBallSet45, and any other value takes SixBallSet9. A mismatched owner throws
 * ClassCastException.
 */
public final class BallTextTaskE implements Runnable {
   public final int branch;
   public final Object owner;
   /**
    * Branch 0 needs four entries, branch 1 needs five, and any other branch needs only one; every
    * entry read must be a Number.
    */
   public final List numbers;

   public BallTextTaskE(Object owner, List numbers, int branch) {
      this.branch = branch;
      this.owner = owner;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      List randomList;
      switch (this.branch) {
         case 0: 
            FiveBallPanel panel = (FiveBallPanel) this.owner;
            randomList = this.numbers;
            // A null owner or list throws NullPointerException here, with the given name as the
            // message.
            Intrinsics.checkNotNull(panel, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            // ball5 of a FiveBallPanel is left alone here, because BallTextTaskC branch 0 sets it
            // from the first entry of another list; each entry shows as its intValue, so 3 gives
            // "3".
            panel.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            panel.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
            panel.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
            panel.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
            return;
         case 1: 
            FiveBallSet45 fiveBalls = (FiveBallSet45) this.owner;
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
            SixBallSet9 ballSet = (SixBallSet9) this.owner;
            randomList = this.numbers;
            Intrinsics.checkNotNull(ballSet, "this$0");
            Intrinsics.checkNotNull(randomList, "$randomList");
            // Only ball1 of SixBallSet9 is written from this list; BallTextTaskC sets ball2 on its
            // own.
            ballSet.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
            return;

      }
   }
}
