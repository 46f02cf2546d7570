/*
 * Holds six ball views and a delay, and fills the views with drawn numbers once that delay passes.
 * scheduleBallUpdates draws a five-number list with bounds 1 and 32 and a one-number list with
 * bounds 1 and 25. It then posts SixBallTextRunnable kind 0, which writes the five numbers into
 * firstBall through fifthBall, and BallTextRunnable kind 0, which writes the single number into
 * sixthBall. copy, equals, hashCode and toString all treat the six views plus the delay as the
 * object's value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;

public final class Ball5of32Display {
    public final TextView firstBall;
    public final TextView secondBall;
    public final TextView thirdBall;
    public final TextView fourthBall;
    public final TextView fifthBall;
    public final TextView sixthBall;
    /**
     * Delay in milliseconds that scheduleBallUpdates passes to both postDelayed calls; bit 64 of
     * the copy mask selects it.
     */
    public final long delayMillis;

    /**
     * Stores the views as given, with no null check. hashCode later dereferences all six, so
     * callers must pass non-null views; copy enforces this.
     */
    public Ball5of32Display(TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long delay) {
        this.firstBall = ball01;
        this.secondBall = ball02;
        this.thirdBall = ball03;
        this.fourthBall = ball04;
        this.fifthBall = ball05;
        this.sixthBall = ball06;
        this.delayMillis = delay;
    }
    // Each set bit of mask takes that value from the given instance instead of the argument.
    public static Ball5of32Display copy(Ball5of32Display copy, TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long time, int mask) {
        // Bits map in order: 1 ball01, 2 ball02, 4 ball03, 8 ball04, 16 ball05, 32 ball06, 64
        // time. For example, mask 65 (1+64) takes firstBall and delayMillis from copy and the
        // other views from the arguments, and mask 127 yields a field-for-field duplicate.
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
        // The null checks run after the substitutions. A null argument is therefore accepted when
        // its bit replaces it and makes the check throw otherwise; time is a primitive and needs
        // no check.
        Intrinsics.checkNotNullParameter(ball01, "Ball01");
        Intrinsics.checkNotNullParameter(ball02, "Ball02");
        Intrinsics.checkNotNullParameter(ball03, "Ball03");
        Intrinsics.checkNotNullParameter(ball04, "Ball04");
        Intrinsics.checkNotNullParameter(ball05, "Ball05");
        Intrinsics.checkNotNullParameter(ball06, "Ball06");
        return new Ball5of32Display(ball01, ball02, ball03, ball04, ball05, ball06, time);
    }


    public final void scheduleBallUpdates() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. The runnables then run on that thread, which must be allowed to
        // change these views.
        List randomList5 = RandomNumbers.randomNumbers(1, 32, 5);
        new Handler().postDelayed(new SixBallTextRunnable(this, randomList5, 0), delayMillis);
        // This is posted second with the same delay, so on the shared queue the single-number
        // update falls due no earlier than the five-number one; the two lists come from separate
        // calls.
        List randomList6 = RandomNumbers.randomNumbers(1, 25, 1);
        new Handler().postDelayed(new BallTextRunnable(this, randomList6, 0), delayMillis);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Ball5of32Display))
            return false;
        Ball5of32Display dropshadow = (Ball5of32Display) other;
        // Views are compared with Intrinsics.areEqual, a null-safe equals, so equals tolerates
        // null fields even though hashCode does not.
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
        // Combines all seven fields with the usual multiplier 31, and int overflow simply wraps.
        // Long.hashCode folds the delay's high and low halves, so a delay of 500 contributes 500.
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
        // The label differs from the class name, so logs show this prefix rather than
        // Ball5of32Display.
        v.append("Ball5f32plus1f25(");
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
