/*
 * Holds six text views and a delay, and fills the views with numbers after the delay.
 * scheduleUpdates() builds a six-element list at call time and posts a BallTextTaskD with this
 * panel and selector 1. FiveBallTimedPanel uses the same task class with selector 0. The other
 * members give a masked copy, a labelled string, and equals and hashCode over all seven fields in
 * one order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class SixBallTimedPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Delay for postDelayed, and a field that is compared, hashed and printed like the six views.
     */
    public final long delayMillis;

    public SixBallTimedPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.ball6 = textView6;
        this.delayMillis = j;
    }

    // Only the views whose bit is set in i are taken over; the others stay null.
    public static SixBallTimedPanel copy$default(SixBallTimedPanel sixBallTimedPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j, int i) {
        if ((i & 1) != 0) {
            textView = sixBallTimedPanel.ball1;
        } else {
            textView = null;
        }
        if ((i & 2) != 0) {
            textView2 = sixBallTimedPanel.ball2;
        } else {
            textView2 = null;
        }
        if ((i & 4) != 0) {
            textView3 = sixBallTimedPanel.ball3;
        } else {
            textView3 = null;
        }
        if ((i & 8) != 0) {
            textView4 = sixBallTimedPanel.ball4;
        } else {
            textView4 = null;
        }
        if ((i & 16) != 0) {
            textView5 = sixBallTimedPanel.ball5;
        } else {
            textView5 = null;
        }
        if ((i & 32) != 0) {
            textView6 = sixBallTimedPanel.ball6;
        } else {
            textView6 = null;
        }
        // Bit 64 chooses the source delay over the passed j. i = 127 takes every field from the
        // source and so returns a panel equal to it, while i = 63 keeps the source views and uses
        // the passed j.
        if ((i & 64) != 0) {
            j = sixBallTimedPanel.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallTimedPanel(textView, textView2, textView3, textView4, textView5, textView6, j);
    }

    @Override
    public String toString() {
        // The literal label is independent of the class name; LabelFormatter.finish is given the
        // builder, the delay and ')'.
        StringBuilder sb = new StringBuilder("Ball6f46(Ball01=");
        sb.append(this.ball1);
        sb.append(", Ball02=");
        sb.append(this.ball2);
        sb.append(", Ball03=");
        sb.append(this.ball3);
        sb.append(", Ball04=");
        sb.append(this.ball4);
        sb.append(", Ball05=");
        sb.append(this.ball5);
        sb.append(", Ball06=");
        sb.append(this.ball6);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.delayMillis, ')');
    }

    @Override
    public int hashCode() {
        // Adds each view's hash and multiplies by 31, six times, then adds the delay term; ints
        // wrap on overflow, and equal panels give equal hashes.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int result5 = (result4 + this.ball5.hashCode()) * 31;
        // i only supplies the shift distance; its position before result6 has no effect.
        int i = 32;
        int result6 = (result5 + this.ball6.hashCode()) * 31;
        // Folds the long by XOR of its halves; for 250 ms the high half is 0 and the term is 250.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result6 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // False for null and for any other class, including the other panel types that have the
        // same fields.
        if (!(obj instanceof SixBallTimedPanel)) {
            return false;
        }
        final SixBallTimedPanel sixBallTimedPanel = (SixBallTimedPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, sixBallTimedPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, sixBallTimedPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, sixBallTimedPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, sixBallTimedPanel.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball5, sixBallTimedPanel.ball5)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball6, sixBallTimedPanel.ball6)) {
            return false;
        }
        // Compared with != because the delay is a primitive long.
        if (this.delayMillis != sixBallTimedPanel.delayMillis) {
            return false;
        }
        return true;
    }

    // Draws six numbers and shows them after the delay.
    public final void scheduleUpdates() {
        // The list is fixed at call time; the views only change when the posted task runs.
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 46, 6);
        // BallTextTaskD is shared with FiveBallTimedPanel, which passes 0. Keep id 1 paired
        // with this class. new Handler() requires a Looper on the calling thread.
        new Handler().postDelayed(new BallTextTaskD(this, randomList, 1), this.delayMillis);
    }
}
