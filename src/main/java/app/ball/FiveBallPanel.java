/*
 * Holds five text views and a delay, and fills them with numbers after the delay.
 * scheduleUpdates() makes two independent RandomNumbers requests, a four-element list and a
 * one-element list. It posts BallTextTaskE and BallTextTaskC, each with this panel and selector 0,
 * for the same delay; which views each task writes is decided in those classes. The other members
 * give value semantics over the six fields.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

import java.util.List;

public final class FiveBallPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    /**
     * Shared by both posted tasks, so the two updates are due at the same time; the value is also
     * part of equals, hashCode and toString.
     */
    public final long delayMillis;

    public FiveBallPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.delayMillis = j;
    }

    // Draws four numbers and one extra number and shows them after the delay.
    public final void scheduleUpdates() {
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 35, 4);
        new Handler().postDelayed(new BallTextTaskE(this, randomList, 0), this.delayMillis);

        final List<Integer> randomList5 = RandomNumbers.randomNumbers(1, 35, 1);
        // Posted through its own Handler on the same thread, so both tasks run on that thread's
        // Looper; a thread without a Looper makes new Handler() throw.
        new Handler().postDelayed(new BallTextTaskC(this, randomList5, 0), this.delayMillis);
    }

    // Only the views whose bit is set in i are taken over; the others are the passed views.
    public static FiveBallPanel copy$default(FiveBallPanel fiveBallPanel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, long j, int i) {
        // Bit 1 stands for ball1 up to bit 16 for ball5, and bit 32 for the delay; i = 0 builds a
        // panel purely from the passed arguments and i = 63 builds an equal copy of the source.
        if ((i & 1) != 0) {
            textView = fiveBallPanel.ball1;
        }
        if ((i & 2) != 0) {
            textView2 = fiveBallPanel.ball2;
        }
        if ((i & 4) != 0) {
            textView3 = fiveBallPanel.ball3;
        }
        if ((i & 8) != 0) {
            textView4 = fiveBallPanel.ball4;
        }
        if ((i & 16) != 0) {
            textView5 = fiveBallPanel.ball5;
        }
        if ((i & 32) != 0) {
            j = fiveBallPanel.delayMillis;
        }
        // Checked after merging, so a null passed view is accepted only when its bit replaces it.
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        return new FiveBallPanel(textView, textView2, textView3, textView4, textView5, j);
    }

    @Override
    public String toString() {
        // The fixed label is not derived from the class name; LabelFormatter.finish receives the
        // builder, the delay and the closing parenthesis.
        StringBuilder sb = new StringBuilder("Ball4f35plus1f35(Ball01=");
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
        // Forms ((((h1*31 + h2)*31 + h3)*31 + h4)*31 + h5)*31 plus the delay term, with int
        // overflow wrapping, in the same field order equals uses.
        int result = this.ball1.hashCode() * 31;
        int result2 = (result + this.ball2.hashCode()) * 31;
        int result3 = (result2 + this.ball3.hashCode()) * 31;
        int result4 = (result3 + this.ball4.hashCode()) * 31;
        int result5 = (result4 + this.ball5.hashCode()) * 31;
        int i = 32;
        // XOR of the delay's high and low 32 bits; for a delay of 1500 the high half is 0, so the
        // term is 1500.
        int i2 = (int)(this.delayMillis ^ this.delayMillis >>> i);
        return result5 + i2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FiveBallPanel)) {
            return false;
        }
        final FiveBallPanel fiveBallPanel = (FiveBallPanel)obj;
        if (!Intrinsics.areEqual(this.ball1, fiveBallPanel.ball1)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball2, fiveBallPanel.ball2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball3, fiveBallPanel.ball3)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball4, fiveBallPanel.ball4)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball5, fiveBallPanel.ball5)) {
            return false;
        }
        if (this.delayMillis != fiveBallPanel.delayMillis) {
            return false;
        }
        return true;
    }
}
