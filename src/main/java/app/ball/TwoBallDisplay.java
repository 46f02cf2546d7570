/*
 * Holds two ball views and a delay, and schedules two delayed tasks that receive this object.
 * scheduleBallUpdates makes two separate one-number draws with bounds 0 and 9. It posts
 * SingleBallUpdater2 and BallSetUpdater kind 0 with delayMillis, each holding one of the lists.
 * copy, equals, hashCode and toString treat the two views and the delay as the value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;

public final class TwoBallDisplay {
    public final TextView firstBall;
    public final TextView secondBall;
    /**
     * Milliseconds both tasks wait; bit 4 of the copy mask selects it.
     */
    public final long delayMillis;

    /**
     * No null checks here, while hashCode dereferences both views; copy is the path that rejects
     * nulls.
     */
    public TwoBallDisplay(TextView ball01, TextView ball02, long delay) {
        this.firstBall = ball01;
        this.secondBall = ball02;
        this.delayMillis = delay;
    }
    // Each set bit of mask takes that value from the given instance instead of the argument.
    public static TwoBallDisplay copy(TwoBallDisplay copy, TextView ball01, TextView ball02, long time, int mask) {
        // Mask bits are 1 ball01, 2 ball02 and 4 time. Mask 4 keeps both views from the arguments
        // and takes delayMillis from copy, and mask 7 duplicates copy.
        if ((mask & 1) != 0) {
            ball01 = copy.firstBall;
        }
        if ((mask & 2) != 0) {
            ball02 = copy.secondBall;
        }
        if ((mask & 4) != 0) {
            time = copy.delayMillis;
        }
        // Checked after substitution, so a null view is allowed only when its bit replaces it.
        Intrinsics.checkNotNullParameter(ball01, "Ball01");
        Intrinsics.checkNotNullParameter(ball02, "Ball02");
        return new TwoBallDisplay(ball01, ball02, time);
    }

    public final void scheduleBallUpdates() {
        // Handler() needs a Looper on the calling thread; both tasks run on that thread after the
        // same delay, with the second posted no earlier than the first.
        List randomList5 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new SingleBallUpdater2(this, randomList5), delayMillis);
        List randomList6 = RandomNumbers.randomNumbers(0, 9, 1);
        new Handler().postDelayed(new BallSetUpdater(this, randomList6, 0), delayMillis);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof TwoBallDisplay))
            return false;
        TwoBallDisplay dropshadow = (TwoBallDisplay) other;
        // Compares both views null-safely, then the delay.
        if (!Intrinsics.areEqual(this.firstBall, dropshadow.firstBall))
            return false;
        if (!Intrinsics.areEqual(this.secondBall, dropshadow.secondBall))
            return false;
        return this.delayMillis == dropshadow.delayMillis;
    }
    @Override
    public int hashCode() {
        // With views hashing to a and b and a delay d, the result is 31*(31*a+b)+Long.hashCode(d),
        // wrapping on overflow.
        int result = this.firstBall.hashCode();
        result = 31 * result + this.secondBall.hashCode();
        return 31 * result + Long.hashCode(this.delayMillis);
    }
    @Override
    public String toString() {
        StringBuilder v = new StringBuilder();
        v.append("Ball2sep(");
        v.append("Ball01=");
        v.append(this.firstBall);
        v.append(", Ball02=");
        v.append(this.secondBall);
        v.append(", time=");
        v.append(this.delayMillis);
        v.append(')');
        return v.toString();
    }
}
