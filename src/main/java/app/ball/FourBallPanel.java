/*
 * Holds four text views and a delay, and fills the views with numbers after the delay.
 * scheduleUpdates() builds a four-element list at call time and posts a FourBallTextUpdater with
 * selector 0. That runnable casts back to this class and writes elements 0 to 3 into ball1 to
 * ball4. The other members give a masked copy, a labelled string and field-wise equals and
 * hashCode.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class FourBallPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final long delayMillis;

    public FourBallPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.delayMillis = j;
    }

    // Only the views whose bit is set in i are taken over; the others are the passed views.
    public static FourBallPanel copy$default(FourBallPanel fourBallPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, long j, int i) {
        // Bits 1, 2, 4 and 8 select ball1 to ball4 and bit 16 the delay; i = 31 yields an equal
        // copy of the source.
        if ((i & 1) != 0) {
            textView = fourBallPanel.ball1;
        }
        if ((i & 2) != 0) {
            textView2 = fourBallPanel.ball2;
        }
        if ((i & 4) != 0) {
            textView3 = fourBallPanel.ball3;
        }
        if ((i & 8) != 0) {
            textView4 = fourBallPanel.ball4;
        }
        if ((i & 16) != 0) {
            j = fourBallPanel.delayMillis;
        }
        // Run after merging, so a null argument fails only when its bit is clear.
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        return new FourBallPanel(textView, textView2, textView3, textView4, j);
    }

    @Override
    public String toString() {
        // A fixed label, independent of the class name, opens the string; LabelFormatter.finish is
        // handed the builder, the delay and ')'.
        StringBuilder sb = new StringBuilder("Ball4f77(Ball01=");
        sb.append(this.ball1);
        sb.append(", Ball02=");
        sb.append(this.ball2);
        sb.append(", Ball03=");
        sb.append(this.ball3);
        sb.append(", Ball04=");
        sb.append(this.ball4);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.delayMillis, ')');
    }

    @Override
    public int hashCode() {
        // Yields (((h1*31 + h2)*31 + h3)*31 + h4)*31 plus the delay term, wrapping on int
        // overflow.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int i = 32;
        // For a 500 ms delay the high 32 bits are 0, so the XOR leaves 500.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result4 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FourBallPanel)) {
            return false;
        }
        final FourBallPanel fourBallPanel = (FourBallPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, fourBallPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, fourBallPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, fourBallPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, fourBallPanel.ball4)) {
            return false;
        }
        if (this.delayMillis != fourBallPanel.delayMillis) {
            return false;
        }
        return true;
    }

    // Draws four numbers and shows them after the delay.
    public final void scheduleUpdates() {
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 77, 4);
        // new Handler() takes the calling thread's Looper, so this must run on a thread that has
        // one.
        new Handler().postDelayed(new FourBallTextUpdater(this, randomList, 0), this.delayMillis);
    }
}
