/*
 * Holds six text views and a delay, and fills the views with numbers after the delay.
 * scheduleUpdates() builds a six-element list at call time and posts a BallTextTaskB with this
 * panel and selector 1; which views the task writes is decided in that class. The other members
 * form value semantics over the seven fields: a masked copy, a labelled string, and equals and
 * hashCode comparing the same fields in the same order.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class SixBallPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Delay for postDelayed and the seventh field in equals, hashCode and toString.
     */
    public final long delayMillis;

    public SixBallPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.ball6 = textView6;
        this.delayMillis = j;
    }

    // Only the views whose bit is set in i are taken over; the others stay null.
    public static SixBallPanel copy$default(SixBallPanel sixBallPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j, int i) {
        if ((i & 1) != 0) {
            textView = sixBallPanel.ball1;
        } else {
            textView = null;
        }
        if ((i & 2) != 0) {
            textView2 = sixBallPanel.ball2;
        } else {
            textView2 = null;
        }
        if ((i & 4) != 0) {
            textView3 = sixBallPanel.ball3;
        } else {
            textView3 = null;
        }
        if ((i & 8) != 0) {
            textView4 = sixBallPanel.ball4;
        } else {
            textView4 = null;
        }
        if ((i & 16) != 0) {
            textView5 = sixBallPanel.ball5;
        } else {
            textView5 = null;
        }
        if ((i & 32) != 0) {
            textView6 = sixBallPanel.ball6;
        } else {
            textView6 = null;
        }
        // Bit 64 takes the source delay; otherwise the passed j is kept. With i = 127 every field
        // comes from the source, and the result equals it.
        if ((i & 64) != 0) {
            j = sixBallPanel.delayMillis;
        }
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallPanel(textView, textView2, textView3, textView4, textView5, textView6, j);
    }

    @Override
    public String toString() {
        // The opening label is a literal unrelated to the class name; LabelFormatter.finish is
        // handed the builder, the delay and ')'.
        StringBuilder sb = new StringBuilder("Ball6f44(Ball01=");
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
        // Computes (((((h1*31 + h2)*31 + h3)*31 + h4)*31 + h5)*31 + h6)*31 plus the delay term,
        // with int overflow wrapping, in the field order equals uses.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int result5 = (result4 + this.ball5.hashCode()) * 31;
        // i is only the shift distance for the delay fold; declaring it before result6 changes
        // nothing.
        int i = 32;
        int result6 = (result5 + this.ball6.hashCode()) * 31;
        // XOR of the high and low halves; a delay of 3000 ms has a zero high half and contributes
        // 3000.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result6 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null as well as other classes, so equals(null) returns false.
        if (!(obj instanceof SixBallPanel)) {
            return false;
        }
        final SixBallPanel sixBallPanel = (SixBallPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, sixBallPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, sixBallPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, sixBallPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, sixBallPanel.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball5, sixBallPanel.ball5)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball6, sixBallPanel.ball6)) {
            return false;
        }
        // The delay is a primitive long, compared by value rather than through areEqual.
        if (this.delayMillis != sixBallPanel.delayMillis) {
            return false;
        }
        return true;
    }

    // Draws six numbers and shows them after the delay.
    public final void scheduleUpdates() {
        // The list is read only when the posted BallTextTaskB runs, after delayMillis.
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 44, 6);
        // Selector 1 is what this class passes; new Handler() needs a Looper on the calling thread
        // and throws otherwise.
        new Handler().postDelayed(new BallTextTaskB(this, randomList, 1), this.delayMillis);
    }
}
