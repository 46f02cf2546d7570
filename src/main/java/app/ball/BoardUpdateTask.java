/*
 * Writes a list of drawn numbers into the text views of one of three board types, picked by an
 * integer code. It is a Runnable, so it can be posted to run later. The constructor only stores
 * the target, the list and the code. run casts the target by the code and sets each view's text to
 * the decimal form of the matching list entry.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BoardUpdateTask implements Runnable {

    /**
     * Picks the branch in run. Codes 0 and 1 select fixed board types, and every other value falls
     * to FiveBallSet30, so the target's class must match the code or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final List randomList;

    public BoardUpdateTask(Object target, List randomList, int kind) {
        this.kind = kind;
        this.target = target;
        this.randomList = randomList;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LottoAmericaBalls balls = (LottoAmericaBalls) target;
                List numbers = randomList;
                Intrinsics.checkNotNull(balls, "this$0");
                Intrinsics.checkNotNull(numbers, "$randomList");
                // Entry i goes to view i+1, so the list needs at least five entries; intValue
                // truncates any fractional Number.
                balls.ball1.setText(String.valueOf(((Number) numbers.get(0)).intValue()));
                balls.ball2.setText(String.valueOf(((Number) numbers.get(1)).intValue()));
                balls.ball3.setText(String.valueOf(((Number) numbers.get(2)).intValue()));
                balls.ball4.setText(String.valueOf(((Number) numbers.get(3)).intValue()));
                balls.ball5.setText(String.valueOf(((Number) numbers.get(4)).intValue()));
                break;
            case 1:
                BallSet5Sep ballSet5Sep = (BallSet5Sep) target;
                List numbers5 = randomList;
                Intrinsics.checkNotNull(ballSet5Sep, "this$0");
                Intrinsics.checkNotNull(numbers5, "$randomList4");
                // Only the first entry is used, and it fills ball4, not ball1.
                ballSet5Sep.ball4.setText(String.valueOf(((Number) numbers5.get(0)).intValue()));
                break;
            default:
                FiveBallSet30 fiveBallSet = (FiveBallSet30) target;
                List numbers30 = randomList;
                Intrinsics.checkNotNull(fiveBallSet, "this$0");
                Intrinsics.checkNotNull(numbers30, "$randomList");
                fiveBallSet.ball1.setText(String.valueOf(((Number) numbers30.get(0)).intValue()));
                fiveBallSet.ball2.setText(String.valueOf(((Number) numbers30.get(1)).intValue()));
                fiveBallSet.ball3.setText(String.valueOf(((Number) numbers30.get(2)).intValue()));
                fiveBallSet.ball4.setText(String.valueOf(((Number) numbers30.get(3)).intValue()));
                fiveBallSet.ball5.setText(String.valueOf(((Number) numbers30.get(4)).intValue()));
                break;
        }
    }
}
