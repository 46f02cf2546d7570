/*
 * Holds six ball TextViews and a delay, and after that delay fills them from two separately drawn
 * lists. The first list comes from RandomNumbers with the arguments 1, 69 and 5 and goes to a
 * BallTextTaskAll of kind 2. That task writes entries 0 to 4 into ball1 to ball5. The second list
 * uses the arguments 1, 26 and 1 and goes to a TenBallUpdater of kind 1. equals and hashCode cover
 * the six views plus time, and copy rebuilds an instance under a bit mask.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BallSet6Powerball {
    public final TextView ball1, ball2, ball3, ball4, ball5, ball6;
    /**
     * Delay in milliseconds shared by both postDelayed calls.
     */
    public final long time;

    // Copy helper: a set bit in mask takes the value from source, the view arguments are not used
    public static BallSet6Powerball copy(BallSet6Powerball source, TextView ball1, TextView ball2, TextView ball3,
                                         TextView ball4, TextView ball5, TextView ball6,
                                         long time, int mask) {
        // Bits 1 to 0x20 keep the six source views and bit 0x40 keeps the source time. Mask 0x7F
        // reproduces source, and 0x3F keeps the views while taking the time argument. A cleared
        // ball bit gives null, which the checks reject by throwing.
        TextView newBall1 = (mask & 1) != 0 ? source.ball1 : null;
        TextView newBall2 = (mask & 2) != 0 ? source.ball2 : null;
        TextView newBall3 = (mask & 4) != 0 ? source.ball3 : null;
        TextView newBall4 = (mask & 8) != 0 ? source.ball4 : null;
        TextView newBall5 = (mask & 0x10) != 0 ? source.ball5 : null;
        TextView newBall6 = (mask & 0x20) != 0 ? source.ball6 : null;
        long newTime = (mask & 0x40) != 0 ? source.time : time;
        Intrinsics.checkNotNullParameter(newBall1, "Ball01");
        Intrinsics.checkNotNullParameter(newBall2, "Ball02");
        Intrinsics.checkNotNullParameter(newBall3, "Ball03");
        Intrinsics.checkNotNullParameter(newBall4, "Ball04");
        Intrinsics.checkNotNullParameter(newBall5, "Ball05");
        Intrinsics.checkNotNullParameter(newBall6, "Ball06");
        return new BallSet6Powerball(newBall1, newBall2, newBall3, newBall4, newBall5, newBall6, newTime);
    }

    public BallSet6Powerball(TextView ball1, TextView ball2, TextView ball3,
                             TextView ball4, TextView ball5, TextView ball6,
                             long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.ball6 = ball6;
        this.time = time;
    }

    /**
     * Must run on a thread with a Looper, since each no-argument Handler binds to it. Both
     * runnables get the same delay.
     */
    public final void scheduleUpdates() {
        List<Integer> mainBalls = RandomNumbers.randomNumbers(1, 69, 5);
        // Kind 2 reaches the default branch of BallTextTaskAll, the only branch that casts to this
        // class. That branch fills ball1 to ball5 and leaves ball6 unchanged.
        new Handler().postDelayed(new BallTextTaskAll(this, mainBalls, 2), time);
        List<Integer> powerBall = RandomNumbers.randomNumbers(1, 26, 1);
        // This one-entry list is drawn separately from the five main entries and handed to the
        // second runnable.
        new Handler().postDelayed(new TenBallUpdater(this, powerBall, 1), time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet6Powerball)) {
            return false;
        }
        BallSet6Powerball other = (BallSet6Powerball) o;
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
        if (!Intrinsics.areEqual(ball6, other.ball6)) {
            return false;
        }
        return time == other.time;
    }

    @Override
    public int hashCode() {
        // The hash adds each view hash and multiplies by 31, then adds time XOR its high 32 bits.
        // A null view throws here although equals accepts null.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        result = (result + ball6.hashCode()) * 31;
        return result + (int) (time ^ time >>> 32);
    }

    @Override
    public String toString() {
        // The builder ends at "time=", and LabelFormatter.finish appends the rest using the time
        // and the closing parenthesis.
        return LabelFormatter.finish(new StringBuilder("BallPowerball(Ball01=").append(ball1).append(", Ball02=").append(ball2)
                .append(", Ball03=").append(ball3).append(", Ball04=").append(ball4).append(", Ball05=").append(ball5)
                .append(", Ball06=").append(ball6).append(", time="), time, ')');
    }

}
