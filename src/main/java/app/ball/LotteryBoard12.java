/*
 * Holds the twelve ball views of one board plus a delay, and fills the views with fresh random
 * numbers on request. scheduleBalls draws twelve numbers and posts a BoardUpdater12, which writes
 * them into the views once the delay has passed. The views therefore change later, on the thread
 * that called scheduleBalls, and not during the call. The remaining methods give value semantics
 * over the thirteen fields: a masked copy, field-by-field equality, a matching hash and a labelled
 * string form.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;

public final class LotteryBoard12 {

    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    public final TextView ball7;
    public final TextView ball8;
    public final TextView ball9;
    public final TextView ball10;
    public final TextView ball11;
    public final TextView ball12;
    /**
     * Delay in milliseconds handed to Handler.postDelayed; zero lets the update run as soon as the
     * looper reaches it.
     */
    public final long time;

    /**
     * Bit n of mask (1, 2, 4 … 2048) takes view n+1 from original. A clear bit makes that view
     * null whatever was passed in, and the checks below then throw. Bit 4096 replaces the time
     * argument with original.time. For example, mask 8191 copies all twelve views and the time,
     * while mask 4095 copies the views and keeps the given time.
     */
    public static LotteryBoard12 copy(
            LotteryBoard12 original,
            TextView ball1, TextView ball2, TextView ball3,
            TextView ball4, TextView ball5, TextView ball6,
            TextView ball7, TextView ball8, TextView ball9,
            TextView ball10, TextView ball11, TextView ball12,
            long time, int mask) {
        ball1 = (mask & 1) != 0 ? original.ball1 : null;
        ball2 = (mask & 2) != 0 ? original.ball2 : null;
        ball3 = (mask & 4) != 0 ? original.ball3 : null;
        ball4 = (mask & 8) != 0 ? original.ball4 : null;
        ball5 = (mask & 16) != 0 ? original.ball5 : null;
        ball6 = (mask & 32) != 0 ? original.ball6 : null;
        ball7 = (mask & 64) != 0 ? original.ball7 : null;
        ball8 = (mask & 128) != 0 ? original.ball8 : null;
        ball9 = (mask & 256) != 0 ? original.ball9 : null;
        ball10 = (mask & 512) != 0 ? original.ball10 : null;
        ball11 = (mask & 1024) != 0 ? original.ball11 : null;
        ball12 = (mask & 2048) != 0 ? original.ball12 : null;
        if ((mask & 4096) != 0) time = original.time;
        // The string given to each check is the name reported in the exception when that view is
        // null.
        Intrinsics.checkNotNull(ball1, "Ball01");
        Intrinsics.checkNotNull(ball2, "Ball02");
        Intrinsics.checkNotNull(ball3, "Ball03");
        Intrinsics.checkNotNull(ball4, "Ball04");
        Intrinsics.checkNotNull(ball5, "Ball05");
        Intrinsics.checkNotNull(ball6, "Ball06");
        Intrinsics.checkNotNull(ball7, "Ball07");
        Intrinsics.checkNotNull(ball8, "Ball08");
        Intrinsics.checkNotNull(ball9, "Ball09");
        Intrinsics.checkNotNull(ball10, "Ball10");
        Intrinsics.checkNotNull(ball11, "Ball11");
        Intrinsics.checkNotNull(ball12, "Ball12");
        return new LotteryBoard12(ball1, ball2, ball3, ball4, ball5, ball6,
                ball7, ball8, ball9, ball10, ball11, ball12, time);
    }

    public LotteryBoard12(TextView ball1, TextView ball2, TextView ball3,
                          TextView ball4, TextView ball5, TextView ball6,
                          TextView ball7, TextView ball8, TextView ball9,
                          TextView ball10, TextView ball11, TextView ball12,
                          long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.ball6 = ball6;
        this.ball7 = ball7;
        this.ball8 = ball8;
        this.ball9 = ball9;
        this.ball10 = ball10;
        this.ball11 = ball11;
        this.ball12 = ball12;
        this.time = time;
    }

    public final void scheduleBalls() {
        // BoardUpdater12 reads indices 0 through 11, so this list must hold at least twelve
        // numbers.
        List randomList = RandomNumbers.randomNumbers(1, 24, 12);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread that owns the views. The update then runs there
        // after time milliseconds.
        new Handler().postDelayed(new BoardUpdater12(this, randomList), this.time);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LotteryBoard12)) return false;
        LotteryBoard12 o = (LotteryBoard12) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to the views' own
        // equals.
        if (!Intrinsics.areEqual(this.ball1, o.ball1)) return false;
        if (!Intrinsics.areEqual(this.ball2, o.ball2)) return false;
        if (!Intrinsics.areEqual(this.ball3, o.ball3)) return false;
        if (!Intrinsics.areEqual(this.ball4, o.ball4)) return false;
        if (!Intrinsics.areEqual(this.ball5, o.ball5)) return false;
        if (!Intrinsics.areEqual(this.ball6, o.ball6)) return false;
        if (!Intrinsics.areEqual(this.ball7, o.ball7)) return false;
        if (!Intrinsics.areEqual(this.ball8, o.ball8)) return false;
        if (!Intrinsics.areEqual(this.ball9, o.ball9)) return false;
        if (!Intrinsics.areEqual(this.ball10, o.ball10)) return false;
        if (!Intrinsics.areEqual(this.ball11, o.ball11)) return false;
        if (!Intrinsics.areEqual(this.ball12, o.ball12)) return false;
        return this.time == o.time;
    }

    @Override
    public int hashCode() {
        // Builds a multiply-by-31 chain over the twelve views in field order. It then adds time
        // folded to an int by XORing its high and low 32 bits, so the hash covers exactly the
        // fields equals compares.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        result = (result + ball6.hashCode()) * 31;
        result = (result + ball7.hashCode()) * 31;
        result = (result + ball8.hashCode()) * 31;
        result = (result + ball9.hashCode()) * 31;
        result = (result + ball10.hashCode()) * 31;
        result = (result + ball11.hashCode()) * 31;
        result = (result + ball12.hashCode()) * 31;
        return result + (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        // Each view is appended through its own toString; LabelFormatter.finish receives the
        // builder, the time and the closing parenthesis.
        StringBuilder sb = new StringBuilder("Ball12f24(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=").append(ball2);
        sb.append(", Ball03=").append(ball3);
        sb.append(", Ball04=").append(ball4);
        sb.append(", Ball05=").append(ball5);
        sb.append(", Ball06=").append(ball6);
        sb.append(", Ball07=").append(ball7);
        sb.append(", Ball08=").append(ball8);
        sb.append(", Ball09=").append(ball9);
        sb.append(", Ball10=").append(ball10);
        sb.append(", Ball11=").append(ball11);
        sb.append(", Ball12=").append(ball12);
        sb.append(", time=");
        return LabelFormatter.finish(sb, time, ')');
    }
}
