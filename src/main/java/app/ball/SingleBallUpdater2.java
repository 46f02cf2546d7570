/*
 * Runnable that, when run, passes the first number of its list and the owner's firstBall view to
 * TextFormatter.setNumber.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class SingleBallUpdater2 implements Runnable {
   public final TwoBallDisplay owner;
   public final List numbers;

   public SingleBallUpdater2(TwoBallDisplay owner, List numbers) {
      this.owner = owner;
      this.numbers = numbers;
   }

   @Override
   public final void run() {
      TwoBallDisplay owner = this.owner;
      List numbers = this.numbers;
      // Throws NullPointerException naming the captured value if the owner or the list is null; an
      // empty list fails at get(0).
      Intrinsics.checkNotNull(owner, "this$0");
      Intrinsics.checkNotNull(numbers, "$randomList");
      TextView ball = owner.firstBall;
      Number r = (Number)numbers.get(0);
      TextFormatter.setNumber(r, ball);
   }
}
