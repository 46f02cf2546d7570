package app.ball;

import java.util.List;

import app.crypto.Checks;
import util.TextFormatter;

/**
 * Its owner is a LotteryBoard5Plus1, not a BallSet5.
 */
public final class BallSet5Updater implements Runnable {
    public final LotteryBoard5Plus1 owner;
    public final List randomList;

    public BallSet5Updater(LotteryBoard5Plus1 lotteryBoard5Plus1, List list) {
        this.owner = lotteryBoard5Plus1;
        this.randomList = list;
    }

    @Override
    public final void run() {
        LotteryBoard5Plus1 lotteryBoard5Plus1 = this.owner;
        List list = this.randomList;
        Checks.checkNotNullParameter(lotteryBoard5Plus1, "this$0");
        Checks.checkNotNullParameter(list, "$randomList");
        // Needs at least five Number elements. Elements 0 to 4 go to ball1 to ball5 of the owner.
        TextFormatter.setBallText((Number) list.get(0), lotteryBoard5Plus1.ball1);
        TextFormatter.setBallText((Number) list.get(1), lotteryBoard5Plus1.ball2);
        TextFormatter.setBallText((Number) list.get(2), lotteryBoard5Plus1.ball3);
        TextFormatter.setBallText((Number) list.get(3), lotteryBoard5Plus1.ball4);
        TextFormatter.setBallText((Number) list.get(4), lotteryBoard5Plus1.ball5);
    }
}
