/*
 * Holds five ball TextViews and a delay, and schedules five different delayed runnables that all
 * receive this holder. scheduleUpdates draws a separate list for each from RandomNumbers with the
 * arguments 0, 9 and 1. It posts every runnable on its own new Handler with the same delay. equals
 * compares the five views and time with null-tolerant checks, hashCode combines them with
 * multiplier 31, and copy rebuilds an instance from a source under a bit mask.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BallSet5Sep {
    
    public final TextView ball1, ball2, ball3, ball4, ball5;
   
    /**
     * Delay in milliseconds shared by all five postDelayed calls in scheduleUpdates.
     */
    public final long time;

    // Copy helper: a set bit in mask takes the value from source, the view arguments are not used
    public static BallSet5Sep copy(BallSet5Sep source, TextView ball1, TextView ball2, TextView ball3,
                                   TextView ball4, TextView ball5, long time, int mask) {
        // Ball bits run 1, 2, 4, 8, 0x10 and the time bit is 0x20. For example, mask 0x3F yields
        // an equal copy of source. Any ball bit left clear produces null, which the following
        // checks reject by throwing.
        TextView newBall1 = (mask & 1) != 0 ? source.ball1 : null;
        TextView newBall2 = (mask & 2) != 0 ? source.ball2 : null;
        TextView newBall3 = (mask & 4) != 0 ? source.ball3 : null;
        TextView newBall4 = (mask & 8) != 0 ? source.ball4 : null;
        TextView newBall5 = (mask & 0x10) != 0 ? source.ball5 : null;
        long newTime = (mask & 0x20) != 0 ? source.time : time;
        Intrinsics.checkNotNullParameter(newBall1, "Ball01");
        Intrinsics.checkNotNullParameter(newBall2, "Ball02");
        Intrinsics.checkNotNullParameter(newBall3, "Ball03");
        Intrinsics.checkNotNullParameter(newBall4, "Ball04");
        Intrinsics.checkNotNullParameter(newBall5, "Ball05");
        return new BallSet5Sep(newBall1, newBall2, newBall3, newBall4, newBall5, newTime);
    }

    public BallSet5Sep(TextView ball1, TextView ball2, TextView ball3,
                       TextView ball4, TextView ball5, long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.time = time;
    }

    /**
     * Each new Handler uses the calling thread's Looper, so the call must come from a thread that
     * has one. The five posts carry identical delays and are independent of each other.
     */
    public final void scheduleUpdates() {

        // Five lists are drawn, one per runnable, so no two runnables read the same list object.
        List<Integer> randomList = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new ValueTextTaskB(this, randomList, 1),
                                        time);

        List<Integer> randomList2 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new ValueTextTaskC(this, randomList2, 1),
                                        time);

        List<Integer> randomList3 = RandomNumbers.randomNumbers(0, 9, 1);
        // SingleBallUpdate is the only runnable here built without a kind argument.
        new Handler().postDelayed(new SingleBallUpdate(this, randomList3),
                                        time);

        List<Integer> randomList4 = RandomNumbers.randomNumbers(0, 9, 1);
        // BoardUpdateTask, like ValueTextTaskB and ValueTextTaskC, is given kind 1, while the last
        // runnable gets kind 0.
        new Handler().postDelayed(new BoardUpdateTask(this, randomList4, 1),
                                        time);

        List<Integer> randomList5 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new SingleBallTextRunnable(this, randomList5, 0),
                                        time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet5Sep)) {
            return false;
        }
        BallSet5Sep other = (BallSet5Sep) o;
        if (!Intrinsics.areEqual(ball1, other.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball2, other.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball3, other.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball4, other.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball5, other.ball5)) {
            return false;
        }
        return time == other.time;
    }

    @Override
    public int hashCode() {
        // Views are hashed directly, so a null view throws here even though equals tolerates null.
        // The time term is time XOR its upper 32 bits, truncated to int.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        return result + (int) (time ^ time >>> 32);
    }

    @Override
    public String toString() {
        // The builder ends at "time=", and LabelFormatter.finish is handed the time and the
        // closing parenthesis to complete the text.
        return LabelFormatter.finish(new StringBuilder("Ball5sep(Ball01=").append(ball1).append(", Ball02=").append(ball2)
                .append(", Ball03=").append(ball3).append(", Ball04=").append(ball4).append(", Ball05=").append(ball5)
                .append(", time="), time, ')');
    }

}
