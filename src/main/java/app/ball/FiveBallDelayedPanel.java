/*
 * Holds five text views and a delay, and fills the views with drawn numbers once the delay passes.
 * scheduleUpdates() builds the list at call time and posts a BallTextUpdater with selector 0. That
 * runnable casts back to this class and writes elements 0 to 4 into ball1 to ball5. The other
 * members give value semantics over all six fields.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class FiveBallDelayedPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    /**
     * Milliseconds handed to Handler.postDelayed; the value also takes part in equals, hashCode
     * and toString.
     */
    public final long delayMillis;

    public FiveBallDelayedPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.delayMillis = j;
    }

    // Only the views whose bit is set in i are taken over; the others are the passed views.
    public static FiveBallDelayedPanel copy$default(FiveBallDelayedPanel fiveBallDelayedPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j, int i) {
        // Bits 1 to 16 map to ball1 to ball5 and bit 32 to the delay; for i = 33, ball1 and the
        // delay come from the source and ball2 to ball5 are the passed views.
        if ((i & 1) != 0) {
            textView = fiveBallDelayedPanel.ball1;
        }
        if ((i & 2) != 0) {
            textView2 = fiveBallDelayedPanel.ball2;
        }
        if ((i & 4) != 0) {
            textView3 = fiveBallDelayedPanel.ball3;
        }
        if ((i & 8) != 0) {
            textView4 = fiveBallDelayedPanel.ball4;
        }
        if ((i & 16) != 0) {
            textView5 = fiveBallDelayedPanel.ball5;
        }
        if ((i & 32) != 0) {
            j = fiveBallDelayedPanel.delayMillis;
        }
        // These checks run after merging, so a null argument throws only when its bit is clear.
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        return new FiveBallDelayedPanel(textView, textView2, textView3, textView4, textView5, j);
    }

    @Override
    public String toString() {
        // The prefix is a fixed label, not taken from the class name; LabelFormatter.finish gets
        // the builder, the delay and the closing parenthesis.
        StringBuilder sb = new StringBuilder("Ball5f39(Ball01=");
        sb.append(this.ball1);
        sb.append(", Ball02=");
        sb.append(this.ball2);
        sb.append(", Ball03=");
        sb.append(this.ball3);
        sb.append(", Ball04=");
        sb.append(this.ball4);
        sb.append(", Ball05=");
        sb.append(this.ball5);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.delayMillis, ')');
    }

    @Override
    public int hashCode() {
        // Computes ((((h1*31 + h2)*31 + h3)*31 + h4)*31 + h5)*31 + d with wrapping int arithmetic,
        // so panels that equals accepts hash alike.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int result5 = (result4 + this.ball5.hashCode()) * 31;
        int i = 32;
        // Folds the 64-bit delay by XOR of its high and low halves; for 1000 ms the high half is
        // 0, so the term is 1000.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result5 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FiveBallDelayedPanel)) {
            return false;
        }
        final FiveBallDelayedPanel fiveBallDelayedPanel = (FiveBallDelayedPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, fiveBallDelayedPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, fiveBallDelayedPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, fiveBallDelayedPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, fiveBallDelayedPanel.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball5, fiveBallDelayedPanel.ball5)) {
            return false;
        }
        if (this.delayMillis != fiveBallDelayedPanel.delayMillis) {
            return false;
        }
        return true;
    }

    // Draws five numbers and shows them after the delay.
    public final void scheduleUpdates() {
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 39, 5);
        // new Handler() uses the calling thread's Looper and throws if that thread has none, so
        // call this from a Looper thread.
        new Handler().postDelayed(new BallTextUpdater(this, randomList, 0), this.delayMillis);
    }
}
