/*
 * A Runnable that, when run, hands the first six numbers of its list to TextFormatter.setNumber,
 * one per ball view of its BallReveal6A owner, in list order.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class NumberSetterC implements Runnable {
    public final BallReveal6A owner;
    public final List numbers;

    @Override
    public final void run() {
        BallReveal6A owner = this.owner;
        List numbers = this.numbers;
        // Both checks happen at run time, so a null owner or list passed to the constructor fails
        // only when the Handler runs the task.
        Intrinsics.checkNotNull(owner, "this$0");
        Intrinsics.checkNotNull(numbers, "$randomList");

        // Index 0 goes to ball1 and so on up to index 5 for ball6; fewer than six elements throws
        // IndexOutOfBoundsException.
        TextView ball01 = owner.ball1;
        TextFormatter.setNumber((Number)numbers.get(0), ball01);
        TextView ball02 = owner.ball2;
        TextFormatter.setNumber((Number)numbers.get(1), ball02);
        TextView ball03 = owner.ball3;
        TextFormatter.setNumber((Number)numbers.get(2), ball03);
        TextView ball04 = owner.ball4;
        TextFormatter.setNumber((Number)numbers.get(3), ball04);
        TextView ball05 = owner.ball5;
        TextFormatter.setNumber((Number)numbers.get(4), ball05);
        TextView ball06 = owner.ball6;
        TextFormatter.setNumber((Number)numbers.get(5), ball06);
    }

    public NumberSetterC(BallReveal6A owner, List numbers) {
        this.owner = owner;
        this.numbers = numbers;
    }
}
