/*
 * Copies twelve numbers into the twelve ball views of a LotteryBoard12 through
 * TextFormatter.setNumber. LotteryBoard12.scheduleBalls builds it with a fresh list and posts it
 * to run after the board's delay.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class BoardUpdater12 implements Runnable {

    public final LotteryBoard12 board;
    public final List randomList;

    public BoardUpdater12(LotteryBoard12 board, List randomList) {
        this.board = board;
        this.randomList = randomList;
    }

    @Override
    public final void run() {
        LotteryBoard12 board = this.board;
        List randomList = this.randomList;
        // Both references are checked before any view is touched, so a null fails at once instead
        // of after some views have been set.
        Intrinsics.checkNotNull(board, "this$0");
        Intrinsics.checkNotNull(randomList, "$randomList");
        // List index i maps to view i+1, so a list shorter than twelve throws
        // IndexOutOfBoundsException after the earlier views are already set.
        TextFormatter.setNumber((Number) randomList.get(0), board.ball1);
        TextFormatter.setNumber((Number) randomList.get(1), board.ball2);
        TextFormatter.setNumber((Number) randomList.get(2), board.ball3);
        TextFormatter.setNumber((Number) randomList.get(3), board.ball4);
        TextFormatter.setNumber((Number) randomList.get(4), board.ball5);
        TextFormatter.setNumber((Number) randomList.get(5), board.ball6);
        TextFormatter.setNumber((Number) randomList.get(6), board.ball7);
        TextFormatter.setNumber((Number) randomList.get(7), board.ball8);
        TextFormatter.setNumber((Number) randomList.get(8), board.ball9);
        TextFormatter.setNumber((Number) randomList.get(9), board.ball10);
        TextFormatter.setNumber((Number) randomList.get(10), board.ball11);
        TextFormatter.setNumber((Number) randomList.get(11), board.ball12);
    }
}
