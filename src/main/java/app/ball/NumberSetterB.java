/*
 * A Runnable that writes the leading numbers of a list into an owner's ball views as decimal text.
 * Matcher 0 treats the owner as a BallReveal5B, and any other value treats it as a SixBallViewsC.
 * Casts, null checks and list reads all happen inside run.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NumberSetterB implements Runnable {
    // Selects which kind of owner this task fills in
    public final int matcher;
    /**
     * Untyped so that one task class can serve both owner kinds; its real type must match matcher.
     */
    public final Object owner;
    public final List numbers;

    @Override
    public final void run() {
        switch(this.matcher){
            // Uses the first five list elements in order, so ball1 gets index 0; a list shorter
            // than five throws IndexOutOfBoundsException.
            case(0) -> {
                BallReveal5B owner = (BallReveal5B)this.owner;
                List numbers = this.numbers;
                Intrinsics.checkNotNull(owner, "this$0");
                Intrinsics.checkNotNull(numbers, "$randomList");

                owner.ball1.setText(String.valueOf(((Number)numbers.get(0)).intValue()));
                owner.ball2.setText(String.valueOf(((Number)numbers.get(1)).intValue()));
                owner.ball3.setText(String.valueOf(((Number)numbers.get(2)).intValue()));
                owner.ball4.setText(String.valueOf(((Number)numbers.get(3)).intValue()));
                owner.ball5.setText(String.valueOf(((Number)numbers.get(4)).intValue()));
            }
            default -> {
                // Needs six elements; a BallReveal5B passed with a nonzero matcher fails at this
                // cast.
                SixBallViewsC owner = (SixBallViewsC)this.owner;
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

    public NumberSetterB(Object owner, List numbers, int matcher) {
        this.matcher = matcher;
        this.owner = owner;
        this.numbers = numbers;
    }
}
