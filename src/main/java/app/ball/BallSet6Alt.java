package app.ball;

import android.os.Handler;
import android.widget.TextView;

import app.crypto.Checks;
import text.LabelFormatter;
import util.IntentFactory;

/**
 * Six final views and a delay. The fields match BallSet6, and scheduleUpdate differs.
 */
public final class BallSet6Alt {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    public final long time;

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
        TextView newBall01 = (mask & 1) != 0 ? ballSet6Alt.ball01 : null;
        TextView newBall02 = (mask & 2) != 0 ? ballSet6Alt.ball02 : null;
        TextView newBall03 = (mask & 4) != 0 ? ballSet6Alt.ball03 : null;
        TextView newBall04 = (mask & 8) != 0 ? ballSet6Alt.ball04 : null;
        TextView newBall05 = (mask & 16) != 0 ? ballSet6Alt.ball05 : null;
        TextView newBall06 = (mask & 32) != 0 ? ballSet6Alt.ball06 : null;
        // Bit 64 keeps the copied time. Otherwise the passed time is used, the only argument read
        // here, so a mask of 127 returns an equal copy.
        long newTime = (mask & 64) != 0 ? ballSet6Alt.time : time;
        Checks.checkNotNullParameter(newBall01, "Ball01");
        Checks.checkNotNullParameter(newBall02, "Ball02");
        Checks.checkNotNullParameter(newBall03, "Ball03");
        Checks.checkNotNullParameter(newBall04, "Ball04");
        Checks.checkNotNullParameter(newBall05, "Ball05");
        Checks.checkNotNullParameter(newBall06, "Ball06");
        return new BallSet6Alt(newBall01, newBall02, newBall03, newBall04, newBall05, newBall06, newTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BallSet6Alt)) {
            return false;
        }
        BallSet6Alt other = (BallSet6Alt) o;
        if (!Checks.areEqual(this.ball01, other.ball01)) {
            return false;
        }
        if (!Checks.areEqual(this.ball02, other.ball02)) {
            return false;
        }
        if (!Checks.areEqual(this.ball03, other.ball03)) {
            return false;
        }
        if (!Checks.areEqual(this.ball04, other.ball04)) {
            return false;
        }
        if (!Checks.areEqual(this.ball05, other.ball05)) {
            return false;
        }
        if (!Checks.areEqual(this.ball06, other.ball06)) {
            return false;
        }
        return this.time == other.time;
    }

    public int hashCode() {
        // ball01 must be non-null, or this throws before any other field is read.
        int hash = this.ball01.hashCode() * 31;
        hash = androidx.recyclerview.widget.b_2.a(this.ball02, hash, 31);
        hash = androidx.recyclerview.widget.b_2.a(this.ball03, hash, 31);
        hash = androidx.recyclerview.widget.b_2.a(this.ball04, hash, 31);
        hash = androidx.recyclerview.widget.b_2.a(this.ball05, hash, 31);
        hash = androidx.recyclerview.widget.b_2.a(this.ball06, hash, 31);
        long timeValue = this.time;
        // Time is folded by XOR of its two 32-bit halves. For 0x100000006 that is 6 ^ 1 = 7.
        return hash + ((int) (timeValue ^ (timeValue >>> 32)));
    }

    public String toString() {
        StringBuilder sb = androidx.activity.result.a_2.a("Ball6f53(Ball01=");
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
        return LabelFormatter.formatWithTime(sb, this.time, ')');
    }

    public final void scheduleUpdate() {
        // The no-argument Handler needs a Looper on the calling thread, usually the main thread
        // that owns the views. The six numbers are drawn when this posts, and the task runs after
        // time milliseconds.
        new Handler().postDelayed(new BallTextTaskMix(this, IntentFactory.randomNumbers(1, 53, 6), 2), this.time);
    }
}
