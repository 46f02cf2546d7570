/*
 * Runnable that BallSet4.scheduleUpdate posts. It writes the first number of its list into the
 * owner's ball02 view through TextFormatter.setNumber.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class BallSet4ViewUpdater implements Runnable {
    public final BallSet4 owner;
    public final List randomList;

    public BallSet4ViewUpdater(BallSet4 ballSet4, List list) {
        this.owner = ballSet4;
        this.randomList = list;
    }

    @Override
    public final void run() {
        BallSet4 ballSet4 = this.owner;
        List list = this.randomList;
        // Each check throws before the view changes if its value is null.
        Intrinsics.checkNotNullParameter(ballSet4, "this$0");
        Intrinsics.checkNotNullParameter(list, "$randomList2");
        // Only index 0 is read and only ball02 changes. An empty list throws
        // IndexOutOfBoundsException, and a non-Number entry throws ClassCastException.
        TextFormatter.setNumber((Number) list.get(0), ballSet4.ball02);
    }
}
