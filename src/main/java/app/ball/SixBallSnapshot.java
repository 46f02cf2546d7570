/*
 * Groups six ball TextViews with a delay as an immutable value and refreshes those views with a
 * random draw once the delay passes. scheduleBallUpdate draws the numbers immediately through
 * RandomNumbers and posts a BallSetUpdater holding this snapshot and the list, so the views change
 * later on the calling thread. copy rebuilds an instance from a bitmask, and equals, hashCode and
 * toString cover all seven fields in declaration order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallSnapshot {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    /**
     * Milliseconds between scheduleBallUpdate and the posted runnable running; it is also part of
     * equality and the hash.
     */
    public final long delayMillis;

    // Fields whose bit is set in the mask are taken from the source; the other views become null.
    public static SixBallSnapshot copy(SixBallSnapshot sixBallSnapshot, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j, int i) {
        // Example: mask 63 keeps all six views and takes the delay from j, while 127 copies the
        // delay too. A clear view bit yields null, which the checks below reject by throwing, so
        // bits 1 to 32 must all be set.
        if ((i & 1) != 0) {
            textView = sixBallSnapshot.ball01;
        } else {
            textView = null;
        }
        if ((i & 2) != 0) {
            textView2 = sixBallSnapshot.ball02;
        } else {
            textView2 = null;
        }
        if ((i & 4) != 0) {
            textView3 = sixBallSnapshot.ball03;
        } else {
            textView3 = null;
        }
        if ((i & 8) != 0) {
            textView4 = sixBallSnapshot.ball04;
        } else {
            textView4 = null;
        }
        if ((i & 16) != 0) {
            textView5 = sixBallSnapshot.ball05;
        } else {
            textView5 = null;
        }
        if ((i & 32) != 0) {
            textView6 = sixBallSnapshot.ball06;
        } else {
            textView6 = null;
        }
        if ((i & 64) != 0) {
            j = sixBallSnapshot.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallSnapshot(textView, textView2, textView3, textView4, textView5, textView6, j);
    }

    public final void scheduleBallUpdate() {
        // The draw happens here, at scheduling time, not when the runnable fires.
        List list = RandomNumbers.randomNumbers(1, 48, 6);
        // Handler() binds to the calling thread's Looper, so call this on a thread that has one,
        // normally the main thread, where the views may be touched.
        new Handler().postDelayed(new BallSetUpdater(this, list, 2), this.delayMillis);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SixBallSnapshot)) {
            return false;
        }
        SixBallSnapshot sixBallSnapshot = (SixBallSnapshot) obj;
        // Intrinsics.areEqual tolerates null views, and the delay is compared last.
        if (!Intrinsics.areEqual(this.ball01, sixBallSnapshot.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, sixBallSnapshot.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, sixBallSnapshot.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, sixBallSnapshot.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, sixBallSnapshot.ball05)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball06, sixBallSnapshot.ball06)) {
            return false;
        }
        if (this.delayMillis == sixBallSnapshot.delayMillis) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes ((((h1*31+h2)*31+h3)*31+h4)*31+h5)*31+h6, multiplies by 31 once more and adds
        // the folded delay. Each view is dereferenced, so none may be null here.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        long delay = this.delayMillis;
        // Shift binds tighter than XOR, so this is delay ^ (delay >>> 32). For delay 1500 the high
        // half is zero and the term is 1500.
        return hash + (int) (delay ^ delay >>> 32);
    }

    @Override
    public final String toString() {
        // Builds the label and the fields up to "time="; LabelFormatter.finish is given the delay
        // and ')' to complete it.
        return LabelFormatter.finish(new StringBuilder("Ball6f48(Ball01=").append(this.ball01)
                .append(", Ball02=").append(this.ball02).append(", Ball03=").append(this.ball03)
                .append(", Ball04=").append(this.ball04).append(", Ball05=").append(this.ball05)
                .append(", Ball06=").append(this.ball06).append(", time="), this.delayMillis, ')');
    }

    /**
     * Stores the references unchecked; copy is the only path here that rejects null views.
     */
    public SixBallSnapshot(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j) {
        this.ball01 = textView;
        this.ball02 = textView2;
        this.ball03 = textView3;
        this.ball04 = textView4;
        this.ball05 = textView5;
        this.ball06 = textView6;
        this.delayMillis = j;
    }
}
