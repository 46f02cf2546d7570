/*
 * Holds five ball views and a delay. scheduleBalls draws five numbers and posts a NumberSetterA
 * with code 1, which receives this board and the list once the delay has passed. NumberSetterA is
 * shared with LotteryBoard6, which passes code 2. The other methods give value semantics over the
 * six fields: a masked copy, equality, a hash and a labelled string.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;

public final class LotteryBoard5Alt {

    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final long time;

    /**
     * Bits 1 to 16 take ball1 to ball5 from original, and a clear bit leaves that view null, which
     * the checks below reject. Bit 32 takes original.time instead of the time argument. Mask 63
     * copies everything; mask 31 copies the views and keeps the given time.
     */
    public static LotteryBoard5Alt copy(
            LotteryBoard5Alt original,
            TextView ball1, TextView ball2, TextView ball3,
            TextView ball4, TextView ball5, long time, int mask) {
        ball1 = (mask & 1) != 0 ? original.ball1 : null;
        ball2 = (mask & 2) != 0 ? original.ball2 : null;
        ball3 = (mask & 4) != 0 ? original.ball3 : null;
        ball4 = (mask & 8) != 0 ? original.ball4 : null;
        ball5 = (mask & 16) != 0 ? original.ball5 : null;
        if ((mask & 32) != 0) time = original.time;
        Intrinsics.checkNotNull(ball1, "Ball01");
        Intrinsics.checkNotNull(ball2, "Ball02");
        Intrinsics.checkNotNull(ball3, "Ball03");
        Intrinsics.checkNotNull(ball4, "Ball04");
        Intrinsics.checkNotNull(ball5, "Ball05");
        return new LotteryBoard5Alt(ball1, ball2, ball3, ball4, ball5, time);
    }

    public LotteryBoard5Alt(TextView ball1, TextView ball2, TextView ball3,
                            TextView ball4, TextView ball5, long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.time = time;
    }

    public final void scheduleBalls() {
        List randomList = RandomNumbers.randomNumbers(1, 42, 5);
        // The Handler binds to the calling thread's Looper, so call this on a thread that has one.
        // The views change there after time milliseconds, not during this call.
        new Handler().postDelayed(new NumberSetterA(this, randomList, 1), this.time);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LotteryBoard5Alt)) return false;
        LotteryBoard5Alt o = (LotteryBoard5Alt) other;
        // areEqual treats two nulls as equal and otherwise uses the views' equals.
        if (!Intrinsics.areEqual(this.ball1, o.ball1)) return false;
        if (!Intrinsics.areEqual(this.ball2, o.ball2)) return false;
        if (!Intrinsics.areEqual(this.ball3, o.ball3)) return false;
        if (!Intrinsics.areEqual(this.ball4, o.ball4)) return false;
        if (!Intrinsics.areEqual(this.ball5, o.ball5)) return false;
        return this.time == o.time;
    }

    @Override
    public int hashCode() {
        // Builds the same multiply-by-31 chain in the field order equals uses, ending with time
        // folded by XORing its high and low 32 bits.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        return result + (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Ball5f42(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=").append(ball2);
        sb.append(", Ball03=").append(ball3);
        sb.append(", Ball04=").append(ball4);
        sb.append(", Ball05=").append(ball5);
        sb.append(", time=");
        return LabelFormatter.finish(sb, time, ')');
    }
}
