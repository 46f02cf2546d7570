/*
 * Holds six ball views and a delay, and fills them after that delay. scheduleBallUpdates draws a
 * five-number list with bounds 1 and 70, which MegaMillionsUpdate writes into firstBall through
 * fifthBall via TextFormatter.setNumber. It also draws a one-number list with bounds 1 and 25 and
 * hands it to BallTextTask2 with kind 2; both tasks are posted with delayMillis. copy, equals,
 * hashCode and toString treat the six views and the delay as the object's value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;

public final class MegaMillionsDisplay {
    public final TextView firstBall;
    public final TextView secondBall;
    public final TextView thirdBall;
    public final TextView fourthBall;
    public final TextView fifthBall;
    public final TextView sixthBall;
    /**
     * Shared delay for both posted tasks; copy takes it from the source when bit 64 is set.
     */
    public final long delayMillis;

    /**
     * Accepts nulls without complaint, but hashCode dereferences every view, so non-null views are
     * required in practice; copy checks them.
     */
    public MegaMillionsDisplay(TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long delay) {
        this.firstBall = ball01;
        this.secondBall = ball02;
        this.thirdBall = ball03;
        this.fourthBall = ball04;
        this.fifthBall = ball05;
        this.sixthBall = ball06;
        this.delayMillis = delay;
    }
    // Each set bit of mask takes that value from the given instance instead of the argument.
    public static MegaMillionsDisplay copy(MegaMillionsDisplay copy, TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long time, int mask) {
        // Bits 1, 2, 4, 8, 16 and 32 pick ball01 through ball06 from copy, and bit 64 picks the
        // delay. Mask 0 builds purely from the arguments, and mask 127 duplicates copy.
        if ((mask & 1) != 0) {
            ball01 = copy.firstBall;
        }
        if ((mask & 2) != 0) {
            ball02 = copy.secondBall;
        }
        if ((mask & 4) != 0) {
            ball03 = copy.thirdBall;
        }
        if ((mask & 8) != 0) {
            ball04 = copy.fourthBall;
        }
        if ((mask & 16) != 0) {
            ball05 = copy.fifthBall;
        }
        if ((mask & 32) != 0) {
            ball06 = copy.sixthBall;
        }
        if ((mask & 64) != 0) {
            time = copy.delayMillis;
        }
        // Runs after substitution, so only a view that is still null after the mask is applied
        // makes the check throw.
        Intrinsics.checkNotNullParameter(ball01, "Ball01");
        Intrinsics.checkNotNullParameter(ball02, "Ball02");
        Intrinsics.checkNotNullParameter(ball03, "Ball03");
        Intrinsics.checkNotNullParameter(ball04, "Ball04");
        Intrinsics.checkNotNullParameter(ball05, "Ball05");
        Intrinsics.checkNotNullParameter(ball06, "Ball06");
        return new MegaMillionsDisplay(ball01, ball02, ball03, ball04, ball05, ball06, time);
    }


    public final void scheduleBallUpdates() {
        // The Handler is bound to the calling thread's Looper, so the caller needs one.
        // MegaMillionsUpdate reads indices 0 to 4, matching this list's requested size of five.
        List randomList5 = RandomNumbers.randomNumbers(1, 70, 5);
        new Handler().postDelayed(new MegaMillionsUpdate(this, randomList5), delayMillis);
        List randomList6 = RandomNumbers.randomNumbers(1, 25, 1);
        // Posted after the five-number task with the same delay, so it becomes due no earlier than
        // that task.
        new Handler().postDelayed(new BallTextTask2(this, randomList6, 2), delayMillis);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof MegaMillionsDisplay))
            return false;
        MegaMillionsDisplay dropshadow = (MegaMillionsDisplay) other;
        // Null-safe comparison of each view, then the delay; the first mismatch returns false.
        if (!Intrinsics.areEqual(this.firstBall, dropshadow.firstBall))
            return false;
        if (!Intrinsics.areEqual(this.secondBall, dropshadow.secondBall))
            return false;
        if (!Intrinsics.areEqual(this.thirdBall, dropshadow.thirdBall))
            return false;
        if (!Intrinsics.areEqual(this.fourthBall, dropshadow.fourthBall))
            return false;
        if (!Intrinsics.areEqual(this.fifthBall, dropshadow.fifthBall))
            return false;
        if (!Intrinsics.areEqual(this.sixthBall, dropshadow.sixthBall))
            return false;
        return this.delayMillis == dropshadow.delayMillis;
    }
    @Override
    public int hashCode() {
        // Folds the fields left to right with multiplier 31 and wraps on overflow; a delay of 1000
        // adds Long.hashCode(1000) = 1000 at the end.
        int result = this.firstBall.hashCode();
        result = 31 * result + this.secondBall.hashCode();
        result = 31 * result + this.thirdBall.hashCode();
        result = 31 * result + this.fourthBall.hashCode();
        result = 31 * result + this.fifthBall.hashCode();
        result = 31 * result + this.sixthBall.hashCode();
        return 31 * result + Long.hashCode(this.delayMillis);
    }
    @Override
    public String toString() {
        StringBuilder v = new StringBuilder();
        // Logs show this label instead of the class name.
        v.append("BallMegaMillions(");
        v.append("Ball01=");
        v.append(this.firstBall);
        v.append(", Ball02=");
        v.append(this.secondBall);
        v.append(", Ball03=");
        v.append(this.thirdBall);
        v.append(", Ball04=");
        v.append(this.fourthBall);
        v.append(", Ball05=");
        v.append(this.fifthBall);
        v.append(", Ball06=");
        v.append(this.sixthBall);
        v.append(", time=");
        v.append(this.delayMillis);
        v.append(')');
        return v.toString();
    }
}
