/*
 * Holds six ball views and a delay, and fills the views with random numbers on request.
 * scheduleBalls draws six numbers and posts a NumberSetterA with code 2, which receives this board
 * and the list after the delay. NumberSetterA is shared with LotteryBoard5Alt, which passes code 1
 * instead. The other methods give value semantics over the seven fields: a masked copy, equality,
 * a hash and a labelled string.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;

public final class LotteryBoard6 {

    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Delay in milliseconds passed to Handler.postDelayed.
     */
    public final long time;

    /**
     * Bits 1 to 32 take ball1 to ball6 from original, and bit 64 takes its time. A clear view bit
     * leaves that view null, so the checks below throw. Mask 127 copies everything; mask 63 copies
     * the views and keeps the given time.
     */
    public static LotteryBoard6 copy(
            LotteryBoard6 original,
            TextView ball1, TextView ball2, TextView ball3,
            TextView ball4, TextView ball5, TextView ball6,
            long time, int mask) {
        ball1 = (mask & 1) != 0 ? original.ball1 : null;
        ball2 = (mask & 2) != 0 ? original.ball2 : null;
        ball3 = (mask & 4) != 0 ? original.ball3 : null;
        ball4 = (mask & 8) != 0 ? original.ball4 : null;
        ball5 = (mask & 16) != 0 ? original.ball5 : null;
        ball6 = (mask & 32) != 0 ? original.ball6 : null;
        if ((mask & 64) != 0) time = original.time;
        Intrinsics.checkNotNull(ball1, "Ball01");
        Intrinsics.checkNotNull(ball2, "Ball02");
        Intrinsics.checkNotNull(ball3, "Ball03");
        Intrinsics.checkNotNull(ball4, "Ball04");
        Intrinsics.checkNotNull(ball5, "Ball05");
        Intrinsics.checkNotNull(ball6, "Ball06");
        return new LotteryBoard6(ball1, ball2, ball3, ball4, ball5, ball6, time);
    }

    public LotteryBoard6(TextView ball1, TextView ball2, TextView ball3,
                         TextView ball4, TextView ball5, TextView ball6, long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.ball6 = ball6;
        this.time = time;
    }

    public final void scheduleBalls() {
        List randomList = RandomNumbers.randomNumbers(1, 54, 6);
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. The views change on that thread after time milliseconds, not during this call.
        new Handler().postDelayed(new NumberSetterA(this, randomList, 2), this.time);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LotteryBoard6)) return false;
        LotteryBoard6 o = (LotteryBoard6) other;
        // areEqual treats two nulls as equal and otherwise defers to the views' equals.
        if (!Intrinsics.areEqual(this.ball1, o.ball1)) return false;
        if (!Intrinsics.areEqual(this.ball2, o.ball2)) return false;
        if (!Intrinsics.areEqual(this.ball3, o.ball3)) return false;
        if (!Intrinsics.areEqual(this.ball4, o.ball4)) return false;
        if (!Intrinsics.areEqual(this.ball5, o.ball5)) return false;
        if (!Intrinsics.areEqual(this.ball6, o.ball6)) return false;
        return this.time == o.time;
    }

    @Override
    public int hashCode() {
        // Builds a multiply-by-31 chain over the six views in field order, then adds time folded
        // by XORing its high and low 32 bits.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        result = (result + ball6.hashCode()) * 31;
        return result + (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        // LabelFormatter.finish receives the builder, the time and the closing parenthesis to
        // complete the string.
        StringBuilder sb = new StringBuilder("Ball6f54(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=").append(ball2);
        sb.append(", Ball03=").append(ball3);
        sb.append(", Ball04=").append(ball4);
        sb.append(", Ball05=").append(ball5);
        sb.append(", Ball06=").append(ball6);
        sb.append(", time=");
        return LabelFormatter.finish(sb, time, ')');
    }
}
