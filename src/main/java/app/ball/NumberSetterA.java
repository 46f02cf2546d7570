/*
 * A Runnable that, when run, writes numbers from a list into the ball views of an owner object
 * chosen by matcher. The constructor only stores owner, list and matcher. All checks and casts
 * happen in run, so a wrong owner type or a short list fails on the thread the task runs on, not
 * where it was built.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fills ball views from the first items of a list. Matcher 0 expects a BallRevealB, 1 a
 * LotteryBoard5Alt, and any other value a LotteryBoard6.
 */
public final class NumberSetterA implements Runnable {
    // Selects which kind of owner this task fills in
    public final int matcher;
    public final Object owner;
    /**
     * Read by index from 0; only the first four, five or six elements are used depending on the
     * branch, and any further ones are ignored.
     */
    public final List numbers;

    @Override
    public final void run() {
        switch(this.matcher){
            // Needs at least four numbers, or get throws IndexOutOfBoundsException. Each element
            // is cast to Number and shown through intValue, so 7.9 would appear as 7.
            case(0) -> {
                BallRevealB owner = (BallRevealB)this.owner;
                List numbers = this.numbers;
                Intrinsics.checkNotNull(owner, "this$0");
                Intrinsics.checkNotNull(numbers, "$randomList");

                owner.ball1.setText(String.valueOf(((Number)numbers.get(0)).intValue()));
                owner.ball2.setText(String.valueOf(((Number)numbers.get(1)).intValue()));
                owner.ball3.setText(String.valueOf(((Number)numbers.get(2)).intValue()));
                owner.ball4.setText(String.valueOf(((Number)numbers.get(3)).intValue()));
            }
            case(1) -> {
                LotteryBoard5Alt owner = (LotteryBoard5Alt)this.owner;
                List numbers = this.numbers;
                Intrinsics.checkNotNull(owner, "this$0");
                Intrinsics.checkNotNull(numbers, "$randomList");

                owner.ball1.setText(String.valueOf(((Number)numbers.get(0)).intValue()));
                owner.ball2.setText(String.valueOf(((Number)numbers.get(1)).intValue()));
                owner.ball3.setText(String.valueOf(((Number)numbers.get(2)).intValue()));
                owner.ball4.setText(String.valueOf(((Number)numbers.get(3)).intValue()));
                owner.ball5.setText(String.valueOf(((Number)numbers.get(4)).intValue()));
            }
            // Any matcher other than 0 and 1 lands here, so an owner of another type throws
            // ClassCastException at the cast.
            default -> {
                LotteryBoard6 owner = (LotteryBoard6)this.owner;
                List numbers = this.numbers;
                Intrinsics.checkNotNull(owner, "this$0");
                Intrinsics.checkNotNull(numbers, "$randomList");

                owner.ball1.setText(String.valueOf(((Number)numbers.get(0)).intValue()));
                owner.ball2.setText(String.valueOf(((Number)numbers.get(1)).intValue()));
                owner.ball3.setText(String.valueOf(((Number)numbers.get(2)).intValue()));
                owner.ball4.setText(String.valueOf(((Number)numbers.get(3)).intValue()));
                owner.ball5.setText(String.valueOf(((Number)numbers.get(4)).intValue()));
                owner.ball6.setText(String.valueOf(((Number)numbers.get(5)).intValue()));
            }
        }
    }

    public NumberSetterA(Object owner, List numbers, int matcher) {
        this.matcher = matcher;
        this.owner = owner;
        this.numbers = numbers;
    }
}
