/*
 * Sets ball views from a list when run. Kind 0 casts target to BallSet3Sep and writes only ball3
 * from the first number; any other kind casts target to BallSet6 and writes ball01 through ball06
 * from the first six numbers.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SixBallTextRunnableAlt implements Runnable
{
    public final int kind;
    public final Object target;
    public final List numbers;

    /**
     * No validation happens here; a kind that does not match target fails with ClassCastException
     * inside run.
     */
    public SixBallTextRunnableAlt(Object obj4, List list, int i) {
        this.kind = i;
        this.target = obj4;
        this.numbers = list;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BallSet3Sep ballSet3Sep = (BallSet3Sep) this.target;
                List list3 = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet3Sep, "this$0");
                Intrinsics.checkNotNullParameter(list3, "$randomList3");
                TextView b3 = ballSet3Sep.ball3;
                // Only index 0 is read, and the text is plain decimal, so 12 shows as "12".
                String s3 = String.valueOf(((Number) list3.get(0)).intValue());
                b3.setText(s3);
                return;
            }
            default -> {
                BallSet6 ballSet6 = (BallSet6) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet6, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                TextView b1 = ballSet6.ball01;
                // Requires six numbers, and a shorter list throws after some views are updated.
                // intValue truncates non-integer Number values, so 3.9 would show as "3".
                String s = String.valueOf(((Number) list.get(0)).intValue());
                b1.setText(s);
                TextView b2 = ballSet6.ball02;
                String s2 = String.valueOf(((Number) list.get(1)).intValue());
                b2.setText(s2);
                TextView b3 = ballSet6.ball03;
                String s3 = String.valueOf(((Number) list.get(2)).intValue());
                b3.setText(s3);
                TextView b4 = ballSet6.ball04;
                String s4 = String.valueOf(((Number) list.get(3)).intValue());
                b4.setText(s4);
                TextView b5 = ballSet6.ball05;
                String s5 = String.valueOf(((Number) list.get(4)).intValue());
                b5.setText(s5);
                TextView b6 = ballSet6.ball06;
                String s6 = String.valueOf(((Number) list.get(5)).intValue());
                b6.setText(s6);
                return;
            }
        }
    }
}
