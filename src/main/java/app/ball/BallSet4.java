/*
 * Holds four TextView references and a delay in milliseconds as an immutable value with
 * field-by-field equality, hashing and a labeled string form. scheduleUpdate posts four separate
 * tasks to the calling thread's looper, all with the same delay. Each task gets its own list,
 * drawn at the moment of scheduling. Among these tasks, BallSet4ViewUpdater writes the first entry
 * of its list into ball02.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallSet4 {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final long time;

    public BallSet4(TextView ball01, TextView ball02, TextView ball03, TextView ball04, long time) {
        this.ball01 = ball01;
        this.ball02 = ball02;
        this.ball03 = ball03;
        this.ball04 = ball04;
        this.time = time;
    }

    // The view arguments are not read: a view whose bit is clear in the mask is taken as null and fails the check.
    public static BallSet4 copy$default(BallSet4 ballSet4, TextView ball01, TextView ball02, TextView ball03, TextView ball04, long time, int mask) {
        // Bits 1, 2, 4 and 8 select the stored ball01 to ball04, and bit 16 keeps the stored time.
        // Mask 15 copies the views with the time argument, and mask 31 returns a copy equal to the
        // original.
        TextView newBall01 = (mask & 1) != 0 ? ballSet4.ball01 : null;
        TextView newBall02 = (mask & 2) != 0 ? ballSet4.ball02 : null;
        TextView newBall03 = (mask & 4) != 0 ? ballSet4.ball03 : null;
        TextView newBall04 = (mask & 8) != 0 ? ballSet4.ball04 : null;
        long newTime = (mask & 16) != 0 ? ballSet4.time : time;
        Intrinsics.checkNotNullParameter(newBall01, "Ball01");
        Intrinsics.checkNotNullParameter(newBall02, "Ball02");
        Intrinsics.checkNotNullParameter(newBall03, "Ball03");
        Intrinsics.checkNotNullParameter(newBall04, "Ball04");
        return new BallSet4(newBall01, newBall02, newBall03, newBall04, newTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and every other class, including the other ball-set types.
        if (!(o instanceof BallSet4)) {
            return false;
        }
        BallSet4 other = (BallSet4) o;
        // The null-safe areEqual checks the views in order and returns false at the first
        // mismatch. time is compared last.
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
        return this.time == other.time;
    }

    public int hashCode() {
        // With view hashes h1 to h4 the result is h1*31^4 + h2*31^3 + h3*31^2 + h4*31 + the folded
        // time. A null view throws here.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        long timeValue = this.time;
        // For a time of 2^32 + 5 the high half is 1 and the low half is 5, so the fold adds 1 ^ 5
        // = 4.
        return hash + ((int) (timeValue ^ (timeValue >>> 32)));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Ball4sep(Ball01=");
        sb.append(this.ball01);
        sb.append(", Ball02=");
        sb.append(this.ball02);
        sb.append(", Ball03=");
        sb.append(this.ball03);
        sb.append(", Ball04=");
        sb.append(this.ball04);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.time, ')');
    }

    /**
     * Four lists are drawn, one per posted task, so the tasks never share values. All four
     * handlers bind to the calling thread's Looper and use the same delay, so the tasks fall due
     * at about the same time on that thread.
     */
    public final void scheduleUpdate() {
        new Handler().postDelayed(new ValueTextTaskA(this, RandomNumbers.randomNumbers(0, 9, 1), 0), this.time);
        // This task reads only entry 0 of its list and writes it into ball02.
        new Handler().postDelayed(new BallSet4ViewUpdater(this, RandomNumbers.randomNumbers(0, 9, 1)), this.time);
        new Handler().postDelayed(new ValueTextTaskB(this, RandomNumbers.randomNumbers(0, 9, 1), 0), this.time);
        new Handler().postDelayed(new ValueTextTaskC(this, RandomNumbers.randomNumbers(0, 9, 1), 0), this.time);
    }
}
