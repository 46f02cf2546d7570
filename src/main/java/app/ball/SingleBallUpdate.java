/*
 * Writes the first number of a list into a BallSet5Sep's ball3 via TextFormatter.setNumber when
 * run.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class SingleBallUpdate implements Runnable
{
    public final BallSet5Sep display;
    public final List randomList3;

    public SingleBallUpdate(BallSet5Sep display, List list) {
        this.display = display;
        this.randomList3 = list;
    }
    @Override
    public final void run() {
        BallSet5Sep display = this.display;
        List randomList3 = this.randomList3;
        Intrinsics.checkNotNullParameter(display, "this$0");
        // Null arguments surface here, at run time rather than at construction, and an empty list
        // throws at get(0).
        Intrinsics.checkNotNullParameter(randomList3, "$randomList3");
        TextView ball3 = display.ball3;
        TextFormatter.setNumber((Number) randomList3.get(0), ball3);
    }
}
