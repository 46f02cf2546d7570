/*
 * Immutable bundle of six ball TextViews and a delay. On request it draws numbers with
 * RandomNumbers given 1, 49 and 6, and hands them to a ThreeBallTextRunnable of kind 1 posted
 * after the delay. The draw happens when scheduling; the view changes happen when the Handler runs
 * the task on the calling thread. copy derives instances from a bitmask, and equals, hashCode and
 * toString use all seven fields.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallSnapshotC {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    /**
     * Delay in milliseconds passed to postDelayed; it is included in equality, hashing and the
     * text form.
     */
    public final long delayMillis;

    // Fields whose bit is set in the mask are taken from the source; the other views become null.
    public static SixBallSnapshotC copy(SixBallSnapshotC sixBallSnapshotC, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long newDelayMillis, int i) {
        // Mask example: 127 reproduces the source exactly, and 63 keeps the six views but takes
        // newDelayMillis. Clearing any of bits 1 to 32 leaves a null view, which the null checks
        // then throw on.
        if ((i & 1) != 0) {
            textView = sixBallSnapshotC.ball01;
        } else {
            textView = null;
        }
        if ((i & 2) != 0) {
            textView2 = sixBallSnapshotC.ball02;
        } else {
            textView2 = null;
        }
        if ((i & 4) != 0) {
            textView3 = sixBallSnapshotC.ball03;
        } else {
            textView3 = null;
        }
        if ((i & 8) != 0) {
            textView4 = sixBallSnapshotC.ball04;
        } else {
            textView4 = null;
        }
        if ((i & 16) != 0) {
            textView5 = sixBallSnapshotC.ball05;
        } else {
            textView5 = null;
        }
        if ((i & 32) != 0) {
            textView6 = sixBallSnapshotC.ball06;
        } else {
            textView6 = null;
        }
        if ((i & 64) != 0) {
            newDelayMillis = sixBallSnapshotC.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallSnapshotC(textView, textView2, textView3, textView4, textView5, textView6, newDelayMillis);
    }

    public final void scheduleBallUpdate() {
        // Drawn once here, so the task shows the numbers from scheduling time even though it runs
        // later.
        List list = RandomNumbers.randomNumbers(1, 49, 6);
        // Requires a thread with a Looper, which the no-argument Handler binds to; the task then
        // runs on that same thread.
        new Handler().postDelayed(new ThreeBallTextRunnable(this, list, 1), this.delayMillis);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SixBallSnapshotC)) {
            return false;
        }
        SixBallSnapshotC sixBallSnapshotC = (SixBallSnapshotC) obj;
        // Each view is compared null-safely with Intrinsics.areEqual; the long delay decides the
        // result only if all views match.
        if (!Intrinsics.areEqual(this.ball01, sixBallSnapshotC.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, sixBallSnapshotC.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, sixBallSnapshotC.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, sixBallSnapshotC.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, sixBallSnapshotC.ball05)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball06, sixBallSnapshotC.ball06)) {
            return false;
        }
        if (this.delayMillis == sixBallSnapshotC.delayMillis) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from ball01's hash times 31, then for each next view adds its hash and multiplies
        // by 31. A null view throws here.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        long delay = this.delayMillis;
        // Fold: delay ^ (delay >>> 32) cast to int, since >>> binds before ^. Delays up to 2^31 -
        // 1 contribute their own value, so 800 adds 800.
        return hash + (int) (delay ^ delay >>> 32);
    }

    @Override
    public final String toString() {
        // LabelFormatter.finish completes the text with the delay and ')'.
        return LabelFormatter.finish(new StringBuilder("Ball6f49(Ball01=").append(this.ball01)
                .append(", Ball02=").append(this.ball02).append(", Ball03=").append(this.ball03)
                .append(", Ball04=").append(this.ball04).append(", Ball05=").append(this.ball05)
                .append(", Ball06=").append(this.ball06).append(", time="), this.delayMillis, ')');
    }

    public SixBallSnapshotC(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long delayMillis) {
        this.ball01 = textView;
        this.ball02 = textView2;
        this.ball03 = textView3;
        this.ball04 = textView4;
        this.ball05 = textView5;
        this.ball06 = textView6;
        this.delayMillis = delayMillis;
    }
}
