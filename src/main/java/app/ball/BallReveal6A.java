/*
 * Holds six TextViews and a delay in milliseconds as one value object. scheduleReveal draws a list
 * from RandomNumbers.randomNumbers with the arguments 1, 35 and 6. It posts a NumberSetterC that,
 * after timeMillis, passes the first six numbers of that list to TextFormatter.setNumber for ball1
 * through ball6. copy, equals, hashCode and toString all cover the six views and the delay.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallReveal6A {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Delay in milliseconds for the posted task; it counts in equals and hashCode just like the
     * views.
     */
    public final long timeMillis;

    // Each set bit in the mask takes the value from _this instead of the argument
    public static BallReveal6A copy(BallReveal6A _this, TextView ball01, TextView ball02, TextView ball03,
            TextView ball04, TextView ball05, TextView ball06, long time, int i) {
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
        if ((i & 32) != 0) {
            ball06 = _this.ball6;
        }
        long j = time;
        // With six views the delay moves to bit 64: a mask of 127 copies every field from _this,
        // and 63 copies only the views while keeping the time argument.
        if ((i & 64) != 0) {
            j = _this.timeMillis;
        }
        // Null checks follow the mask, so a null argument fails only when its bit is clear.
        Intrinsics.checkNotNull(ball01, "Ball01");
        Intrinsics.checkNotNull(ball02, "Ball02");
        Intrinsics.checkNotNull(ball03, "Ball03");
        Intrinsics.checkNotNull(ball04, "Ball04");
        Intrinsics.checkNotNull(ball05, "Ball05");
        Intrinsics.checkNotNull(ball06, "Ball06");
        return new BallReveal6A(ball01, ball02, ball03, ball04, ball05, ball06, j);
    }

    public BallReveal6A(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, long timeMillis) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.ball6 = ball6;
        this.timeMillis = timeMillis;
    }

    public final void scheduleReveal() {
        List ranlist = RandomNumbers.randomNumbers(1, 35, 6);
        // NumberSetterC takes no matcher and is typed to BallReveal6A, so it needs a list of at
        // least six numbers. The Handler runs it on the thread whose Looper was current when this
        // was called.
        new Handler().postDelayed(new NumberSetterC(this, ranlist), timeMillis);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BallReveal6A)) {
            return false;
        }
        BallReveal6A that = (BallReveal6A)other;
        if (!Intrinsics.areEqual(ball1, that.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball2, that.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball3, that.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball4, that.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball5, that.ball5)) {
            return false;
        }
        if (!Intrinsics.areEqual(ball6, that.ball6)) {
            return false;
        }
        return timeMillis == that.timeMillis;
    }

    @Override
    public final int hashCode() {
        int hash = ball1.hashCode() * 31;
        hash = (hash + ball2.hashCode()) * 31;
        hash = (hash + ball3.hashCode()) * 31;
        hash = (hash + ball4.hashCode()) * 31;
        hash = (hash + ball5.hashCode()) * 31;
        // After six rounds of multiply-by-31, the first view's hash has been scaled by 31 to the
        // sixth power before the delay is added.
        hash = (hash + ball6.hashCode()) * 31;
        return hash + (int) (timeMillis ^ timeMillis >>> 32);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ball6f35(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=");
        sb.append(ball2);
        sb.append(", Ball03=");
        sb.append(ball3);
        sb.append(", Ball04=");
        sb.append(ball4);
        sb.append(", Ball05=");
        sb.append(ball5);
        sb.append(", Ball06=");
        sb.append(ball6);
        sb.append(", time=");
        return LabelFormatter.finish(sb, timeMillis, ')');
    }
}
