/*
 * Immutable holder of six ball TextViews plus a delay, whose refresh is split into two draws from
 * RandomNumbers: five numbers requested with 1, 40, 5 and one number with 1, 15, 1.
 * scheduleBallUpdate posts one runnable per draw with the same delay. A BallSetUpdater of kind 1
 * takes the five, and a SingleBallUpdater writes its single value into ball06. copy rebuilds from
 * a bitmask, while equals, hashCode and toString use all seven fields in order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallSnapshotB {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    public final long delayMillis;

    // Fields whose bit is set in the mask are taken from the source; the other views become null.
    public static SixBallSnapshotB copy(SixBallSnapshotB sixBallSnapshotB, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j, int i) {
        // Bits 1 to 32 select the six views and bit 64 the delay. With mask 127 the copy equals
        // the source; with 63 it keeps the views and uses j. Any clear view bit produces a null,
        // which the checks below throw on.
        if ((i & 1) != 0) {
            textView = sixBallSnapshotB.ball01;
        } else {
            textView = null;
        }
        if ((i & 2) != 0) {
            textView2 = sixBallSnapshotB.ball02;
        } else {
            textView2 = null;
        }
        if ((i & 4) != 0) {
            textView3 = sixBallSnapshotB.ball03;
        } else {
            textView3 = null;
        }
        if ((i & 8) != 0) {
            textView4 = sixBallSnapshotB.ball04;
        } else {
            textView4 = null;
        }
        if ((i & 16) != 0) {
            textView5 = sixBallSnapshotB.ball05;
        } else {
            textView5 = null;
        }
        if ((i & 32) != 0) {
            textView6 = sixBallSnapshotB.ball06;
        } else {
            textView6 = null;
        }
        if ((i & 64) != 0) {
            j = sixBallSnapshotB.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallSnapshotB(textView, textView2, textView3, textView4, textView5, textView6, j);
    }

    public final void scheduleBallUpdate() {
        // Both lists are drawn right away. Each post uses its own Handler bound to the calling
        // thread's Looper, so this needs a Looper thread.
        new Handler().postDelayed(new BallSetUpdater(this, RandomNumbers.randomNumbers(1, 40, 5), 1), this.delayMillis);
        // It uses the same delay as the post above and is posted after it, so the ball06 update is
        // queued behind the five-ball update on the same looper.
        new Handler().postDelayed(new SingleBallUpdater(this, RandomNumbers.randomNumbers(1, 15, 1)), this.delayMillis);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SixBallSnapshotB)) {
            return false;
        }
        SixBallSnapshotB sixBallSnapshotB = (SixBallSnapshotB) obj;
        // Each view is compared null-tolerantly via Intrinsics.areEqual, then the delay.
        if (!Intrinsics.areEqual(this.ball01, sixBallSnapshotB.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, sixBallSnapshotB.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, sixBallSnapshotB.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, sixBallSnapshotB.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, sixBallSnapshotB.ball05)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball06, sixBallSnapshotB.ball06)) {
            return false;
        }
        if (this.delayMillis == sixBallSnapshotB.delayMillis) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Polynomial hash with multiplier 31 over the six views, then the delay folded to an int
        // is added; for delay 2000 that term is 2000. All views must be non-null.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        long delay = this.delayMillis;
        // >>> binds before ^, giving delay ^ (delay >>> 32).
        return hash + (int) (delay ^ delay >>> 32);
    }

    @Override
    public final String toString() {
        // The prefix and the fields up to "time=" are built here; LabelFormatter.finish receives
        // the delay and ')'.
        return LabelFormatter.finish(new StringBuilder("Ball5f40plus1f15(Ball01=").append(this.ball01)
                .append(", Ball02=").append(this.ball02).append(", Ball03=").append(this.ball03)
                .append(", Ball04=").append(this.ball04).append(", Ball05=").append(this.ball05)
                .append(", Ball06=").append(this.ball06).append(", time="), this.delayMillis, ')');
    }

    /**
     * No checks: references are stored as passed.
     */
    public SixBallSnapshotB(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j) {
        this.ball01 = textView;
        this.ball02 = textView2;
        this.ball03 = textView3;
        this.ball04 = textView4;
        this.ball05 = textView5;
        this.ball06 = textView6;
        this.delayMillis = j;
    }
}
