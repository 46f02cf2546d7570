/*
 * Holds six TextView references and a delay in milliseconds as an immutable value with
 * field-by-field equality, hashing and a labeled string form. Apart from its string label and its
 * scheduled task, it matches BallSet6 member for member. scheduleUpdate draws a list at once,
 * hands it with the int 2 to a BallTextTaskMix, and posts that task to the calling thread's looper
 * after the delay. The task keeps this object and so reaches the same views.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallSet6Alt {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    /**
     * Delay in milliseconds for postDelayed. hashCode folds both halves of it into the result.
     */
    public final long time;

    /**
     * Stores the arguments without null checks. hashCode dereferences every view, so callers must
     * pass non-null views.
     */
    public BallSet6Alt(TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long time) {
        this.ball01 = ball01;
        this.ball02 = ball02;
        this.ball03 = ball03;
        this.ball04 = ball04;
        this.ball05 = ball05;
        this.ball06 = ball06;
        this.time = time;
    }

    // The view arguments are not read: a view whose bit is clear in the mask is taken as null and fails the check.
    public static BallSet6Alt copy$default(BallSet6Alt ballSet6Alt, TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, long time, int mask) {
        // Bits 1 through 32 select the stored ball01 to ball06, and bit 64 keeps the stored time.
        // Mask 63 copies the views with the time argument, and mask 127 returns a copy equal to
        // the original.
        TextView newBall01 = (mask & 1) != 0 ? ballSet6Alt.ball01 : null;
        TextView newBall02 = (mask & 2) != 0 ? ballSet6Alt.ball02 : null;
        TextView newBall03 = (mask & 4) != 0 ? ballSet6Alt.ball03 : null;
        TextView newBall04 = (mask & 8) != 0 ? ballSet6Alt.ball04 : null;
        TextView newBall05 = (mask & 16) != 0 ? ballSet6Alt.ball05 : null;
        TextView newBall06 = (mask & 32) != 0 ? ballSet6Alt.ball06 : null;
        long newTime = (mask & 64) != 0 ? ballSet6Alt.time : time;
        Intrinsics.checkNotNullParameter(newBall01, "Ball01");
        Intrinsics.checkNotNullParameter(newBall02, "Ball02");
        Intrinsics.checkNotNullParameter(newBall03, "Ball03");
        Intrinsics.checkNotNullParameter(newBall04, "Ball04");
        Intrinsics.checkNotNullParameter(newBall05, "Ball05");
        Intrinsics.checkNotNullParameter(newBall06, "Ball06");
        return new BallSet6Alt(newBall01, newBall02, newBall03, newBall04, newBall05, newBall06, newTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null and every other class, so a BallSet6 holding the same six views
        // and time is still unequal to this object.
        if (!(o instanceof BallSet6Alt)) {
            return false;
        }
        BallSet6Alt other = (BallSet6Alt) o;
        // The views are compared in declaration order with the null-safe areEqual, and the method
        // stops at the first mismatch. time is compared last with ==.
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
        if (!Intrinsics.areEqual(this.ball06, other.ball06)) {
            return false;
        }
        return this.time == other.time;
    }

    public int hashCode() {
        // With view hashes h1 to h6 the result is h1*31^6 + ... + h6*31 + the folded time,
        // wrapping on int overflow. A null view throws here.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        long timeValue = this.time;
        // XOR of the high and low 32 bits of time. A delay of 800 has a zero high half and is
        // added unchanged.
        return hash + ((int) (timeValue ^ (timeValue >>> 32)));
    }

    public String toString() {
        // Each view is appended through its toString after its label. LabelFormatter.finish then
        // receives the builder, the time and ')', and its result is returned.
        StringBuilder sb = new StringBuilder("Ball6f53(Ball01=");
        sb.append(this.ball01);
        sb.append(", Ball02=");
        sb.append(this.ball02);
        sb.append(", Ball03=");
        sb.append(this.ball03);
        sb.append(", Ball04=");
        sb.append(this.ball04);
        sb.append(", Ball05=");
        sb.append(this.ball05);
        sb.append(", Ball06=");
        sb.append(this.ball06);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.time, ')');
    }

    public final void scheduleUpdate() {
        // The list from (1, 53, 6) is drawn when this is called, not after the delay. Each call
        // posts its own task to a new Handler, which needs a Looper on the calling thread.
        new Handler().postDelayed(new BallTextTaskMix(this, RandomNumbers.randomNumbers(1, 53, 6), 2), this.time);
    }
}
