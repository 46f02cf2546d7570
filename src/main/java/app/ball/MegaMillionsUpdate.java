/*
 * Writes the first five numbers of a list into a MegaMillionsDisplay's firstBall through fifthBall
 * via TextFormatter.setNumber and leaves sixthBall untouched.
 * MegaMillionsDisplay.scheduleBallUpdates posts it with a five-number list.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class MegaMillionsUpdate implements Runnable
{
    /**
     * A typed field, so unlike the kind-switching runnables, run has no cast that can fail.
     */
    public final MegaMillionsDisplay display;
    public final List randomList;

    public MegaMillionsUpdate(MegaMillionsDisplay display, List list) {
        this.display = display;
        this.randomList = list;
    }
    @Override
    public final void run() {
        MegaMillionsDisplay display = this.display;
        List randomList = this.randomList;
        // A null display or list is detected only here, when the Handler runs the task. The list
        // must hold at least five entries, or get throws after some views have already been set.
        Intrinsics.checkNotNullParameter(display, "this$0");
        Intrinsics.checkNotNullParameter(randomList, "$randomList");
        TextView firstBall = display.firstBall;
        TextFormatter.setNumber((Number) randomList.get(0), firstBall);
        TextView secondBall = display.secondBall;
        TextFormatter.setNumber((Number) randomList.get(1), secondBall);
        TextView thirdBall = display.thirdBall;
        TextFormatter.setNumber((Number) randomList.get(2), thirdBall);
        TextView fourthBall = display.fourthBall;
        TextFormatter.setNumber((Number) randomList.get(3), fourthBall);
        TextView fifthBall = display.fifthBall;
        TextFormatter.setNumber((Number) randomList.get(4), fifthBall);
    }
}
