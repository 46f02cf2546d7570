/*
 * Holds five TextViews and a delay in milliseconds as one value object. scheduleReveal draws a
 * list from RandomNumbers.randomNumbers with the arguments 1, 35 and 5. It then posts a
 * BallTextTaskAll carrying this object, that list and 0 to run once timeMillis has passed. copy
 * builds a new instance in which mask bits choose fields from an existing one, and equals,
 * hashCode and toString all cover the five views and the delay.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallReveal5A {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    /**
     * Delay handed to Handler.postDelayed in scheduleReveal; it also counts in equals and
     * hashCode, so two objects with the same views but different delays are unequal.
     */
    public final long timeMillis;

    // Each set bit in the mask takes the value from _this instead of the argument
    public static BallReveal5A copy(BallReveal5A _this, TextView ball01, TextView ball02, TextView ball03,
            TextView ball04, TextView ball05, long time, int i) {
        if ((i & 1) != 0) {
            ball01 = _this.ball1;
        }
        if ((i & 2) != 0) {
            ball02 = _this.ball2;
        }
        if ((i & 4) != 0) {
            ball03 = _this.ball3;
        }
        if ((i & 8) != 0) {
            ball04 = _this.ball4;
        }
        if ((i & 16) != 0) {
            ball05 = _this.ball5;
        }
        long j = time;
        // Bit 32 governs the delay: a mask of 32 keeps _this.timeMillis and takes all five views
        // from the arguments, while 63 reproduces every field of _this.
        if ((i & 32) != 0) {
            j = _this.timeMillis;
        }
        // The checks run after the mask is applied, so a null argument is accepted when its bit
        // pulls the view from _this; a null that is left over fails here before construction.
        Intrinsics.checkNotNull(ball01, "Ball01");
        Intrinsics.checkNotNull(ball02, "Ball02");
        Intrinsics.checkNotNull(ball03, "Ball03");
        Intrinsics.checkNotNull(ball04, "Ball04");
        Intrinsics.checkNotNull(ball05, "Ball05");
        return new BallReveal5A(ball01, ball02, ball03, ball04, ball05, j);
    }

    public BallReveal5A(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long timeMillis) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.timeMillis = timeMillis;
    }

    public final void scheduleReveal() {
        List ranlist = RandomNumbers.randomNumbers(1, 35, 5);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the task then runs on that same thread.
        new Handler().postDelayed(new BallTextTaskAll(this, ranlist, 0), timeMillis);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BallReveal5A)) return false;
        BallReveal5A that = (BallReveal5A)other;
        return Intrinsics.areEqual(ball1, that.ball1) && Intrinsics.areEqual(ball2, that.ball2) && Intrinsics.areEqual(ball3, that.ball3) && Intrinsics.areEqual(ball4, that.ball4) && Intrinsics.areEqual(ball5, that.ball5) && timeMillis == that.timeMillis;
    }

    @Override
    public final int hashCode() {
        int hash = ball1.hashCode() * 31;
        hash = (hash + ball2.hashCode()) * 31;
        hash = (hash + ball3.hashCode()) * 31;
        hash = (hash + ball4.hashCode()) * 31;
        hash = (hash + ball5.hashCode()) * 31;
        return hash + (int) (timeMillis ^ timeMillis >>> 32);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ball5f35(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=");
        sb.append(ball2);
        sb.append(", Ball03=");
        sb.append(ball3);
        sb.append(", Ball04=");
        sb.append(ball4);
        sb.append(", Ball05=");
        sb.append(ball5);
        sb.append(", time=");
        return LabelFormatter.finish(sb, timeMillis, ')');
    }
}
