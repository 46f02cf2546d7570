/*
 * Holds four TextViews and a delay in milliseconds as one value object. scheduleReveal draws a
 * list from RandomNumbers.randomNumbers with the arguments 1, 24 and 4. It posts a BallTextTaskMix
 * built from this object, that list and 0 to run after timeMillis. copy, equals, hashCode and
 * toString cover the four views and the delay.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallRevealA {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final long timeMillis;

    // Each set bit in the mask takes the value from _this instead of the argument
    public static BallRevealA copy(BallRevealA _this, TextView ball01, TextView ball02, TextView ball03,
            TextView ball04, long time, int i) {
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
        // Bit 16 is the delay here and reassigns the time parameter itself: a mask of 31
        // reproduces every field of _this, and 15 keeps the views but takes the new time.
        if ((i & 16) != 0) {
            time = _this.timeMillis;
        }
        Intrinsics.checkNotNull(ball01, "Ball01");
        Intrinsics.checkNotNull(ball02, "Ball02");
        Intrinsics.checkNotNull(ball03, "Ball03");
        Intrinsics.checkNotNull(ball04, "Ball04");
        return new BallRevealA(ball01, ball02, ball03, ball04, time);
    }

    public BallRevealA(TextView ball1, TextView ball2, TextView ball3, TextView ball4, long timeMillis) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.timeMillis = timeMillis;
    }

    public final void scheduleReveal() {
        List ranlist = RandomNumbers.randomNumbers(1, 24, 4);
        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one; the delayed task runs on that same thread.
        new Handler().postDelayed(new BallTextTaskMix(this, ranlist, 0), timeMillis);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BallRevealA)) return false;
        BallRevealA that = (BallRevealA)other;
        // Fields are compared with Intrinsics.areEqual, which accepts null on either side, and the
        // delay is compared by value.
        return Intrinsics.areEqual(ball1, that.ball1) && Intrinsics.areEqual(ball2, that.ball2) && Intrinsics.areEqual(ball3, that.ball3) && Intrinsics.areEqual(ball4, that.ball4) && timeMillis == that.timeMillis;
    }
    
    @Override
    public final int hashCode() {
        int hash = ball1.hashCode() * 31;
        hash = (hash + ball2.hashCode()) * 31;
        hash = (hash + ball3.hashCode()) * 31;
        hash = (hash + ball4.hashCode()) * 31;
        return hash + (int) (timeMillis ^ timeMillis >>> 32);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ball4f24(Ball01=");
        sb.append(ball1);
        sb.append(", Ball02=");
        sb.append(ball2);
        sb.append(", Ball03=");
        sb.append(ball3);
        sb.append(", Ball04=");
        sb.append(ball4);
        sb.append(", time=");
        return LabelFormatter.finish(sb, timeMillis, ')');
    }
}
