/*
 * Holds five text views and a delay, and fills the views with numbers after the delay.
 * scheduleUpdates() builds the list immediately and posts a BallTextTaskD with this panel and
 * selector 0. SixBallTimedPanel posts the same task class with selector 1. The remaining members
 * provide a masked copy, a labelled string and field-wise equals and hashCode.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class FiveBallTimedPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    /**
     * Delay for the posted task, and one of the six fields compared in equals and hashed in
     * hashCode.
     */
    public final long delayMillis;

    public FiveBallTimedPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.delayMillis = j;
    }

    // Only the views whose bit is set in i are taken over; the others are the passed views.
    public static FiveBallTimedPanel copy$default(FiveBallTimedPanel fiveBallTimedPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j, int i) {
        // Masks 1, 2, 4, 8 and 16 select ball1 to ball5 and mask 32 the delay; i = 31 copies all
        // views but keeps the passed j.
        if ((i & 1) != 0) {
            textView = fiveBallTimedPanel.ball1;
        }
        if ((i & 2) != 0) {
            textView2 = fiveBallTimedPanel.ball2;
        }
        if ((i & 4) != 0) {
            textView3 = fiveBallTimedPanel.ball3;
        }
        if ((i & 8) != 0) {
            textView4 = fiveBallTimedPanel.ball4;
        }
        if ((i & 16) != 0) {
            textView5 = fiveBallTimedPanel.ball5;
        }
        if ((i & 32) != 0) {
            j = fiveBallTimedPanel.delayMillis;
        }
        // The checks see the merged values, so a null argument passes only when its bit was set.
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        return new FiveBallTimedPanel(textView, textView2, textView3, textView4, textView5, j);
    }

    @Override
    public String toString() {
        // The label is a fixed literal independent of the class name; LabelFormatter.finish is
        // given the builder, the delay and ')'.
        StringBuilder sb = new StringBuilder("Ball5f38(Ball01=");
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
        // Adds each view's hash and then multiplies by 31, in the same field order that equals
        // compares, so equal panels hash equally.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int result5 = (result4 + this.ball5.hashCode()) * 31;
        int i = 32;
        // Reduces the long delay to an int by XOR of its two halves; a 2000 ms delay has a zero
        // high half and gives 2000.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result5 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null and for any other class, so equals(null) returns false.
        if (!(obj instanceof FiveBallTimedPanel)) {
            return false;
        }
        final FiveBallTimedPanel fiveBallTimedPanel = (FiveBallTimedPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, fiveBallTimedPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, fiveBallTimedPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, fiveBallTimedPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, fiveBallTimedPanel.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball5, fiveBallTimedPanel.ball5)) {
            return false;
        }
        if (this.delayMillis != fiveBallTimedPanel.delayMillis) {
            return false;
        }
        return true;
    }

    // Draws five numbers and shows them after the delay.
    public final void scheduleUpdates() {
        // Nothing reads the list until the posted BallTextTaskD runs after the delay.
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 38, 5);
        // new Handler() binds to the current thread's Looper and throws where there is none.
        new Handler().postDelayed(new BallTextTaskD(this, randomList, 0), this.delayMillis);
    }
}
