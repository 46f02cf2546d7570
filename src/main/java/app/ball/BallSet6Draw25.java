/*
 * Holds six ball TextViews and a delay, and after the delay fills all six views with one drawn
 * list. scheduleUpdates gets a list from RandomNumbers with the arguments 1, 25 and 6 and posts a
 * BallTextTask6 of kind 0 on a new Handler. That task casts its target back to this class and
 * writes list entries 0 to 5 into ball1 to ball6. equals and hashCode cover the six views plus
 * time, and copy rebuilds an instance from a source under a bit mask.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BallSet6Draw25 {
   
    public final TextView ball1, ball2, ball3, ball4, ball5, ball6;
  
    /**
     * Delay in milliseconds for the single postDelayed call.
     */
    public final long time;

    // Copy helper: a set bit in mask takes the value from source, the view arguments are not used
    public static BallSet6Draw25 copy(BallSet6Draw25 source, TextView ball1, TextView ball2, TextView ball3,
                                      TextView ball4, TextView ball5, TextView ball6,
                                      long time, int mask) {
        // Bits 1 to 0x20 keep the six source views and 0x40 keeps the source time. Mask 0x7F
        // copies source, and 0x3F keeps the views with the time argument. A cleared ball bit
        // leaves null, which the checks below reject.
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
        return new BallSet6Draw25(newBall1, newBall2, newBall3, newBall4, newBall5, newBall6, newTime);
    }

    public BallSet6Draw25(TextView ball1, TextView ball2, TextView ball3,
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
     * The no-argument Handler requires a Looper on the calling thread. BallTextTask6 reads indexes
     * 0 to 5, so the list must hold six or more entries.
     */
    public final void scheduleUpdates() {

        List<Integer> randomList = RandomNumbers.randomNumbers(1, 25, 6);
        // Only kind 0 casts the target to BallSet6Draw25. Every other kind casts to
        // LuckyForLifeBalls and would throw ClassCastException with this holder.
        new Handler().postDelayed(new BallTextTask6(this, randomList, 0), time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet6Draw25)) {
            return false;
        }
        BallSet6Draw25 other = (BallSet6Draw25) o;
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
        // Six view hashes are folded left to right with multiplier 31, and the time fold is added
        // last. A null view throws here, unlike in equals.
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
        // LabelFormatter.finish completes the label from the builder, which ends at "time=", plus
        // the time and the closing parenthesis.
        return LabelFormatter.finish(new StringBuilder("Ball6f25(Ball01=").append(ball1).append(", Ball02=").append(ball2)
                .append(", Ball03=").append(ball3).append(", Ball04=").append(ball4).append(", Ball05=").append(ball5)
                .append(", Ball06=").append(ball6).append(", time="), time, ')');
    }

}
