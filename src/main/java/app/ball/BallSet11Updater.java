/*
 * Runnable that BallSet11.scheduleUpdate posts. It copies a list drawn in advance into its owner's
 * eleven views, sending index i to the view numbered i + 1 through TextFormatter.setNumber.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class BallSet11Updater implements Runnable {
    public final BallSet11 owner;
    /**
     * A raw List, read by index and cast to Number on each read. An entry of another type fails
     * with ClassCastException only when run executes.
     */
    public final List randomList;

    public BallSet11Updater(BallSet11 ballSet11, List list) {
        this.owner = ballSet11;
        this.randomList = list;
    }

    @Override
    public final void run() {
        BallSet11 ballSet11 = this.owner;
        List list = this.randomList;
        // Both checks throw before any view changes if the owner or the list is null.
        Intrinsics.checkNotNullParameter(ballSet11, "this$0");
        Intrinsics.checkNotNullParameter(list, "$randomList");
        // Entries 0 to 10 go to ball01 to ball11 in order. A list shorter than eleven throws
        // IndexOutOfBoundsException partway, after the earlier views have already been set.
        TextFormatter.setNumber((Number) list.get(0), ballSet11.ball01);
        TextFormatter.setNumber((Number) list.get(1), ballSet11.ball02);
        TextFormatter.setNumber((Number) list.get(2), ballSet11.ball03);
        TextFormatter.setNumber((Number) list.get(3), ballSet11.ball04);
        TextFormatter.setNumber((Number) list.get(4), ballSet11.ball05);
        TextFormatter.setNumber((Number) list.get(5), ballSet11.ball06);
        TextFormatter.setNumber((Number) list.get(6), ballSet11.ball07);
        TextFormatter.setNumber((Number) list.get(7), ballSet11.ball08);
        TextFormatter.setNumber((Number) list.get(8), ballSet11.ball09);
        TextFormatter.setNumber((Number) list.get(9), ballSet11.ball10);
        TextFormatter.setNumber((Number) list.get(10), ballSet11.ball11);
    }
}
