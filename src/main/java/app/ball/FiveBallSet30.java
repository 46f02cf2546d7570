package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import app.crypto.Checks;
import format.LabelFormatter;
import util.IntentFactory;

// Five ball views that are filled with random numbers after a delay
public final class FiveBallSet30 {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final long delayMillis;

    /**
     * Fields are stored as given with no checks; a null ball1 still builds, but hashCode then
     * throws NullPointerException because it calls ball1.hashCode() directly.
     */
    public FiveBallSet30(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis) {
        this.ball1 = ball1;
        this.ball2 = ball2;
        this.ball3 = ball3;
        this.ball4 = ball4;
        this.ball5 = ball5;
        this.delayMillis = delayMillis;
    }

    // Views whose bit is set in mask come from original, the others stay null; the view parameters are not used
    public static FiveBallSet30 copy(FiveBallSet30 original, TextView b1, TextView b2, TextView b3, TextView b4, TextView b5, long delay, int mask) {
        // Bits 1, 2, 4, 8 and 16 pick ball1 to ball5, and bit 32 picks the delay. For example,
        // mask 31 keeps all five views and takes the delay argument.
        TextView nb1 = (mask & 1) != 0 ? original.ball1 : null;
        TextView nb2 = (mask & 2) != 0 ? original.ball2 : null;
        TextView nb3 = (mask & 4) != 0 ? original.ball3 : null;
        TextView nb4 = (mask & 8) != 0 ? original.ball4 : null;
        TextView nb5 = (mask & 16) != 0 ? original.ball5 : null;
        long ndelay = (mask & 32) != 0 ? original.delayMillis : delay;

        Checks.requireNotNull(nb1, "Ball01");
        Checks.requireNotNull(nb2, "Ball02");
        Checks.requireNotNull(nb3, "Ball03");
        Checks.requireNotNull(nb4, "Ball04");
        Checks.requireNotNull(nb5, "Ball05");

        return new FiveBallSet30(nb1, nb2, nb3, nb4, nb5, ndelay);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this on a thread that has one.
     * The numbers are drawn here, when the task is posted, not when it runs.
     */
    public final void scheduleDraws() {
        List randomList = IntentFactory.randomNumbers(1, 30, 5);

        new Handler().postDelayed(new DelayedBallTask(this, randomList, 0), delayMillis);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FiveBallSet30)) return false;
        FiveBallSet30 other = (FiveBallSet30) o;

        if (!Checks.areEqual(ball1, other.ball1)) return false;
        if (!Checks.areEqual(ball2, other.ball2)) return false;
        if (!Checks.areEqual(ball3, other.ball3)) return false;
        if (!Checks.areEqual(ball4, other.ball4)) return false;
        if (!Checks.areEqual(ball5, other.ball5)) return false;
        return delayMillis == other.delayMillis;
    }

    @Override
    public int hashCode() {
        int result = ball1.hashCode() * 31;
        result = androidx.recyclerview.widget.b_2.a(ball2, result, 31);
        result = androidx.recyclerview.widget.b_2.a(ball3, result, 31);
        result = androidx.recyclerview.widget.b_2.a(ball4, result, 31);
        result = androidx.recyclerview.widget.b_2.a(ball5, result, 31);
        // >>> binds tighter than ^, so this folds the high 32 bits of delayMillis into the low
        // ones; a delay of 1500 simply adds 1500.
        return result + (int) (delayMillis ^ delayMillis >>> 32);
    }

    @Override
    public String toString() {
        return LabelFormatter.finish(androidx.activity.result.a_2.a("Ball5f30(Ball01=").append(ball1)
          .append(", Ball02=").append(ball2)
          .append(", Ball03=").append(ball3)
          .append(", Ball04=").append(ball4)
          .append(", Ball05=").append(ball5)
          .append(", time="), delayMillis, ')');
    }

}
