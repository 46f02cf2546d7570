/*
 * Runnable that writes the first five entries of a list, drawn in advance, into the ball1 to ball5
 * views of its LotteryBoard5Plus1 owner through TextFormatter.setNumber.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class BallSet5Updater implements Runnable {
    public final LotteryBoard5Plus1 owner;
    /**
     * A raw List whose entries are cast to Number as they are read.
     */
    public final List randomList;

    public BallSet5Updater(LotteryBoard5Plus1 lotteryBoard5Plus1, List list) {
        this.owner = lotteryBoard5Plus1;
        this.randomList = list;
    }

    @Override
    public final void run() {
        LotteryBoard5Plus1 lotteryBoard5Plus1 = this.owner;
        List list = this.randomList;
        // Both checks throw before any view is touched if the owner or the list is null.
        Intrinsics.checkNotNullParameter(lotteryBoard5Plus1, "this$0");
        Intrinsics.checkNotNullParameter(list, "$randomList");
        // Entries 0 to 4 go to ball1 to ball5 in order, and any later entries are ignored. A
        // shorter list throws IndexOutOfBoundsException after the earlier views are set.
        TextFormatter.setNumber((Number) list.get(0), lotteryBoard5Plus1.ball1);
        TextFormatter.setNumber((Number) list.get(1), lotteryBoard5Plus1.ball2);
        TextFormatter.setNumber((Number) list.get(2), lotteryBoard5Plus1.ball3);
        TextFormatter.setNumber((Number) list.get(3), lotteryBoard5Plus1.ball4);
        TextFormatter.setNumber((Number) list.get(4), lotteryBoard5Plus1.ball5);
    }
}
