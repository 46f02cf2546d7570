/*
 * Immutable record of ten ball TextViews and a delay that refreshes all ten views with one random
 * draw after the delay. scheduleBallUpdate asks RandomNumbers for a list with arguments 1, 80 and
 * 10. It then posts a TenBallUpdater of kind 0, which writes list element i into view i+1, from
 * ball01 to ball10. copy rebuilds an instance from an eleven-bit mask, and equals, hashCode and
 * toString cover every field in declaration order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class TenBallSnapshot {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    public final TextView ball07;
    public final TextView ball08;
    public final TextView ball09;
    public final TextView ball10;
    /**
     * Milliseconds the update waits on the Handler; it also takes part in equality, hashing and
     * the text form.
     */
    public final long delayMillis;

    // Fields whose bit is set in the mask are taken from the source; the other views become null.
    public static TenBallSnapshot copy(TenBallSnapshot tenBallSnapshot, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, long j2, int i2) {
        // Bits 1 through 512 pick ball01 to ball10, and 1024 picks the delay. Mask 2047 gives an
        // equal copy; 1023 keeps all ten views and uses j2 as the delay. A clear view bit leaves a
        // null that the checks below throw on, so the low ten bits must all be set.
        if ((i2 & 1) != 0) {
            textView = tenBallSnapshot.ball01;
        } else {
            textView = null;
        }
        if ((i2 & 2) != 0) {
            textView2 = tenBallSnapshot.ball02;
        } else {
            textView2 = null;
        }
        if ((i2 & 4) != 0) {
            textView3 = tenBallSnapshot.ball03;
        } else {
            textView3 = null;
        }
        if ((i2 & 8) != 0) {
            textView4 = tenBallSnapshot.ball04;
        } else {
            textView4 = null;
        }
        if ((i2 & 16) != 0) {
            textView5 = tenBallSnapshot.ball05;
        } else {
            textView5 = null;
        }
        if ((i2 & 32) != 0) {
            textView6 = tenBallSnapshot.ball06;
        } else {
            textView6 = null;
        }
        if ((i2 & 64) != 0) {
            textView7 = tenBallSnapshot.ball07;
        } else {
            textView7 = null;
        }
        if ((i2 & 128) != 0) {
            textView8 = tenBallSnapshot.ball08;
        } else {
            textView8 = null;
        }
        if ((i2 & 256) != 0) {
            textView9 = tenBallSnapshot.ball09;
        } else {
            textView9 = null;
        }
        if ((i2 & 512) != 0) {
            textView10 = tenBallSnapshot.ball10;
        } else {
            textView10 = null;
        }
        if ((i2 & 1024) != 0) {
            j2 = tenBallSnapshot.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        Intrinsics.checkNotNullParameter(textView7, "Ball07");
        Intrinsics.checkNotNullParameter(textView8, "Ball08");
        Intrinsics.checkNotNullParameter(textView9, "Ball09");
        Intrinsics.checkNotNullParameter(textView10, "Ball10");
        return new TenBallSnapshot(textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, j2);
    }

    public final void scheduleBallUpdate() {
        // The list is fixed now. TenBallUpdater reads indexes 0 to 9, so it needs at least ten
        // elements or the update throws when it runs.
        List list = RandomNumbers.randomNumbers(1, 80, 10);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // Looper thread, and the ten setText calls later happen on that thread.
        new Handler().postDelayed(new TenBallUpdater(this, list, 0), this.delayMillis);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TenBallSnapshot)) {
            return false;
        }
        TenBallSnapshot tenBallSnapshot = (TenBallSnapshot) obj;
        // Views are compared with the null-tolerant Intrinsics.areEqual, and the first mismatch
        // returns false; the delay is checked last.
        if (!Intrinsics.areEqual(this.ball01, tenBallSnapshot.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, tenBallSnapshot.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, tenBallSnapshot.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, tenBallSnapshot.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, tenBallSnapshot.ball05)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball06, tenBallSnapshot.ball06)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball07, tenBallSnapshot.ball07)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball08, tenBallSnapshot.ball08)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball09, tenBallSnapshot.ball09)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball10, tenBallSnapshot.ball10)) {
            return false;
        }
        if (this.delayMillis == tenBallSnapshot.delayMillis) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the ten views: each step adds the next hash and multiplies by
        // 31, with int overflow wrapping silently. Every view is dereferenced, so none may be
        // null.
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        hash = (hash + this.ball07.hashCode()) * 31;
        hash = (hash + this.ball08.hashCode()) * 31;
        hash = (hash + this.ball09.hashCode()) * 31;
        hash = (hash + this.ball10.hashCode()) * 31;
        long delay = this.delayMillis;
        // Parsed as delay ^ (delay >>> 32). For delay 0 the term is 0, so the result is just the
        // view chain.
        return hash + (int) (delay ^ delay >>> 32);
    }

    @Override
    public final String toString() {
        // Builds the text through "time="; LabelFormatter.finish takes the delay and ')' to finish
        // it.
        return LabelFormatter.finish(new StringBuilder("Ball10f80(Ball01=").append(this.ball01)
                .append(", Ball02=").append(this.ball02).append(", Ball03=").append(this.ball03)
                .append(", Ball04=").append(this.ball04).append(", Ball05=").append(this.ball05)
                .append(", Ball06=").append(this.ball06).append(", Ball07=").append(this.ball07)
                .append(", Ball08=").append(this.ball08).append(", Ball09=").append(this.ball09)
                .append(", Ball10=").append(this.ball10).append(", time="), this.delayMillis, ')');
    }

    /**
     * Takes references as given with no null checks, unlike copy.
     */
    public TenBallSnapshot(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, long j2) {
        this.ball01 = textView;
        this.ball02 = textView2;
        this.ball03 = textView3;
        this.ball04 = textView4;
        this.ball05 = textView5;
        this.ball06 = textView6;
        this.ball07 = textView7;
        this.ball08 = textView8;
        this.ball09 = textView9;
        this.ball10 = textView10;
        this.delayMillis = j2;
    }
}
