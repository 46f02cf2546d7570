/*
 * Holds five ball TextViews and a delay, and after that delay shows a drawn set of numbers in
 * them. scheduleUpdates gets one list from RandomNumbers with the arguments 1, 34 and 5 and posts
 * a BallTextTask2 of kind 0 on a new Handler. When that task runs, it casts its target back to
 * this class and writes list entries 0 to 4 into ball1 to ball5 as decimal text. equals and
 * hashCode cover all five views and time, and copy rebuilds an instance from a source under a bit
 * mask.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.lottery.util.RandomNumbers;
import app.text.LabelFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BallSet5Draw34 {
   
    public final TextView ball1, ball2, ball3, ball4, ball5;
  
    /**
     * Delay in milliseconds for the postDelayed call in scheduleUpdates.
     */
    public final long time;

    // Copy helper: a set bit in mask takes the value from source, the view arguments are not used
    public static BallSet5Draw34 copy(BallSet5Draw34 source, TextView ball1, TextView ball2, TextView ball3,
                                      TextView ball4, TextView ball5, long time, int mask) {
        // Bits 1, 2, 4, 8 and 0x10 keep the five source views and bit 0x20 keeps the source time.
        // Mask 0x3F copies source outright, and 0x1F keeps the views but uses the time argument. A
        // cleared ball bit yields null, which the checks below reject by throwing.
        TextView newBall1 = (mask & 1) != 0 ? source.ball1 : null;
        TextView newBall2 = (mask & 2) != 0 ? source.ball2 : null;
        TextView newBall3 = (mask & 4) != 0 ? source.ball3 : null;
        TextView newBall4 = (mask & 8) != 0 ? source.ball4 : null;
        TextView newBall5 = (mask & 0x10) != 0 ? source.ball5 : null;
        long newTime = (mask & 0x20) != 0 ? source.time : time;
        Intrinsics.checkNotNullParameter(newBall1, "Ball01");
        Intrinsics.checkNotNullParameter(newBall2, "Ball02");
        Intrinsics.checkNotNullParameter(newBall3, "Ball03");
        Intrinsics.checkNotNullParameter(newBall4, "Ball04");
        Intrinsics.checkNotNullParameter(newBall5, "Ball05");
        return new BallSet5Draw34(newBall1, newBall2, newBall3, newBall4, newBall5, newTime);
    }

    public BallSet5Draw34(TextView ball1, TextView ball2, TextView ball3,
                          TextView ball4, TextView ball5, long time) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.time = time;
    }

    /**
     * Needs a thread with a Looper because of the no-argument Handler. The posted task reads
     * indexes 0 to 4, so the list must hold at least five entries.
     */
    public final void scheduleUpdates() {

        List<Integer> randomList = RandomNumbers.randomNumbers(1, 34, 5);
        // Kind 0 is the BallTextTask2 branch that casts to BallSet5Draw34. Any other kind would
        // cast this holder to a different class and throw ClassCastException when the task runs.
        new Handler().postDelayed(new BallTextTask2(this, randomList, 0), time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet5Draw34)) {
            return false;
        }
        BallSet5Draw34 other = (BallSet5Draw34) o;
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
        return time == other.time;
    }

    @Override
    public int hashCode() {
        // Each step adds the next view's hash and multiplies by 31, then the folded time is added
        // last. Views are called directly, so a null view throws here although equals would accept
        // it.
        int result = ball1.hashCode() * 31;
        result = (result + ball2.hashCode()) * 31;
        result = (result + ball3.hashCode()) * 31;
        result = (result + ball4.hashCode()) * 31;
        result = (result + ball5.hashCode()) * 31;
        return result + (int) (time ^ time >>> 32);
    }

    @Override
    public String toString() {
        // The label differs from the class name. LabelFormatter.finish receives the builder ending
        // in "time=", the time value and the closing parenthesis.
        return LabelFormatter.finish(new StringBuilder("Ball5f34(Ball01=").append(ball1).append(", Ball02=").append(ball2)
                .append(", Ball03=").append(ball3).append(", Ball04=").append(ball4).append(", Ball05=").append(ball5)
                .append(", time="), time, ')');
    }
}
