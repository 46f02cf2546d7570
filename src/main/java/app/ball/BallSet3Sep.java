/*
 * Holds three ball TextViews and a delay, and schedules three delayed runnables that each receive
 * this holder. scheduleUpdates draws a separate list for each runnable from RandomNumbers with the
 * arguments 0, 9 and 1. It posts each runnable on a new Handler after time milliseconds, so all
 * three are due at about the same moment. equals and hashCode cover the three views plus time, as
 * a value type would, and copy rebuilds an instance from a source under a bit mask.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BallSet3Sep {
   
    public final TextView ball1, ball2, ball3;
    /**
     * Delay in milliseconds passed to every postDelayed call in scheduleUpdates; copy keeps the
     * source's value when mask bit 8 is set.
     */
    public final long time;

    // Copy helper: a set bit in mask takes the value from source, the view arguments are not used
    public static BallSet3Sep copy(BallSet3Sep source, TextView ball1, TextView ball2, TextView ball3,
                                   long time, int mask) {
        // Every ball bit must be set, because a cleared bit leaves null here and the not-null
        // checks below then throw. Mask 0x0F reproduces source exactly, while 0x07 keeps the
        // source views but takes time from the argument.
        TextView newBall1 = (mask & 1) != 0 ? source.ball1 : null;
        TextView newBall2 = (mask & 2) != 0 ? source.ball2 : null;
        TextView newBall3 = (mask & 4) != 0 ? source.ball3 : null;
        long newTime = (mask & 8) != 0 ? source.time : time;
        Intrinsics.checkNotNullParameter(newBall1, "Ball01");
        Intrinsics.checkNotNullParameter(newBall2, "Ball02");
        Intrinsics.checkNotNullParameter(newBall3, "Ball03");
        return new BallSet3Sep(newBall1, newBall2, newBall3, newTime);
    }

    public BallSet3Sep(TextView ball1, TextView ball2, TextView ball3, long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.time = time;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, normally the thread that owns the views.
     */
    public final void scheduleUpdates() {

        // Each list is drawn on its own, so the three runnables never share a list.
        List<Integer> randomList1 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new ThreeBallTextRunnable(this, randomList1, 0),
                                        time);

        List<Integer> randomList2 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new FiveBallTextRunnable(this, randomList2, 0),
                                        time);

        List<Integer> randomList3 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new SixBallTextRunnableAlt(this, randomList3, 0),
                                        time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet3Sep)) {
            return false;
        }
        BallSet3Sep other = (BallSet3Sep) o;
        if (!Intrinsics.areEqual(ball1, other.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball2, other.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball3, other.ball3)) {
            return false;
        }
        return time == other.time;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on each view directly, so unlike equals it throws if a view is null. Time
        // is folded as its high 32 bits XOR its low 32 bits; for time 1500 the high half is zero
        // and the term added is 1500.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        return result + (int) (time ^ time >>> 32);
    }

    @Override
    public String toString() {
        // The label text differs from the class name. The builder stops after "time=", and
        // LabelFormatter.finish is given time and the closing parenthesis.
        return LabelFormatter.finish(new StringBuilder("Ball3sep(Ball01=").append(ball1).append(", Ball02=").append(ball2)
                .append(", Ball03=").append(ball3).append(", time="), time, ')');
    }
}
