/*
 * Holds five TextView references and a delay in milliseconds as an immutable value with
 * field-by-field equality, hashing and a labeled string form. scheduleUpdate draws one list from
 * RandomNumbers at once. It hands that list to a FiveBallTextRunnable, together with the int 1,
 * and posts it to the calling thread's looper after the delay. The posted task keeps this object,
 * so it reaches the same five views.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallSet5 {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final long time;

    public BallSet5(TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, long time) {
        this.ball01 = ball01;
        this.ball02 = ball02;
        this.ball03 = ball03;
        this.ball04 = ball04;
        this.ball05 = ball05;
        this.time = time;
    }

    // The view arguments are not read: a view whose bit is clear in the mask is taken as null and fails the check.
    public static BallSet5 copy$default(BallSet5 ballSet5, TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, long time, int mask) {
        // Bits 1 through 16 select the stored ball01 to ball05, and bit 32 keeps the stored time.
        // Mask 31 copies the views with the time argument, and mask 63 returns a copy equal to the
        // original.
        TextView newBall01 = (mask & 1) != 0 ? ballSet5.ball01 : null;
        TextView newBall02 = (mask & 2) != 0 ? ballSet5.ball02 : null;
        TextView newBall03 = (mask & 4) != 0 ? ballSet5.ball03 : null;
        TextView newBall04 = (mask & 8) != 0 ? ballSet5.ball04 : null;
        TextView newBall05 = (mask & 16) != 0 ? ballSet5.ball05 : null;
        long newTime = (mask & 32) != 0 ? ballSet5.time : time;
        Intrinsics.checkNotNullParameter(newBall01, "Ball01");
        Intrinsics.checkNotNullParameter(newBall02, "Ball02");
        Intrinsics.checkNotNullParameter(newBall03, "Ball03");
        Intrinsics.checkNotNullParameter(newBall04, "Ball04");
        Intrinsics.checkNotNullParameter(newBall05, "Ball05");
        return new BallSet5(newBall01, newBall02, newBall03, newBall04, newBall05, newTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and every other class, so identical views and time in another
        // ball-set type still compare unequal.
        if (!(o instanceof BallSet5)) {
            return false;
        }
        BallSet5 other = (BallSet5) o;
        // The views are compared in order with the null-safe areEqual, and the method returns
        // false at the first mismatch. time is checked last with ==.
        if (!Intrinsics.areEqual(this.ball01, other.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, other.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, other.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, other.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, other.ball05)) {
            return false;
        }
        return this.time == other.time;
    }

    public int hashCode() {
        // With view hashes h1 to h5 the result is h1*31^5 + h2*31^4 + ... + h5*31 + the folded
        // time, wrapping on overflow. A null view throws here.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        long timeValue = this.time;
        // XOR of the high and low 32 bits of time. A time below 2^32, such as 1500, is added as
        // is.
        return hash + ((int) (timeValue ^ (timeValue >>> 32)));
    }

    public String toString() {
        // Each view is appended through its toString after its label. LabelFormatter.finish then
        // completes the string with the time and ')'.
        StringBuilder sb = new StringBuilder("Ball5f41(Ball01=");
        sb.append(this.ball01);
        sb.append(", Ball02=");
        sb.append(this.ball02);
        sb.append(", Ball03=");
        sb.append(this.ball03);
        sb.append(", Ball04=");
        sb.append(this.ball04);
        sb.append(", Ball05=");
        sb.append(this.ball05);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.time, ')');
    }

    public final void scheduleUpdate() {
        // The list is drawn with (1, 41, 5) when this is called, not when the task runs. new
        // Handler() needs a Looper on the calling thread, and each call posts a separate task.
        new Handler().postDelayed(new FiveBallTextRunnable(this, RandomNumbers.randomNumbers(1, 41, 5), 1), this.time);
    }
}
