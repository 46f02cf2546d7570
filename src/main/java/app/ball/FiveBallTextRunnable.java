/*
 * Sets ball views to drawn numbers as plain decimal text when run, with kind choosing the target.
 * Kind 0 casts target to BallSet3Sep and writes only its ball2; any other value casts target to
 * BallSet5 and writes ball01 through ball05 in order.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FiveBallTextRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final List numbers;

    /**
     * Nothing is checked here. A target of the wrong type, or a null list, fails only inside run,
     * after the task has been posted.
     */
    public FiveBallTextRunnable(Object obj4, List list, int i) {
        this.kind=i;
        this.target = obj4;
        this.numbers = list;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BallSet3Sep ballSet3Sep = (BallSet3Sep) this.target;
                List list5 = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet3Sep, "this$0");
                Intrinsics.checkNotNullParameter(list5, "$randomList2");
                TextView ballSet2 = ballSet3Sep.ball2;
                // Reads just the first element, so a one-element list is enough and extra entries
                // are ignored.
                String s4 = String.valueOf(((Number) list5.get(0)).intValue());
                ballSet2.setText(s4);
                return;
            }
            default -> {
                BallSet5 ballSet5 = (BallSet5) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet5, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // Needs five or more numbers, with index i going to the (i+1)th view: [3, 11, 20,
                // 28, 31] shows 3 in ball01 and 31 in ball05. A short list throws after some views
                // are already set.
                TextView b01 = ballSet5.ball01;
                String s = String.valueOf(((Number) list.get(0)).intValue());
                b01.setText(s);
                TextView b02 = ballSet5.ball02;
                String s2 = String.valueOf(((Number) list.get(1)).intValue());
                b02.setText(s2);
                TextView b03 = ballSet5.ball03;
                String s3 = String.valueOf(((Number) list.get(2)).intValue());
                b03.setText(s3);
                TextView b04 = ballSet5.ball04;
                String s4 = String.valueOf(((Number) list.get(3)).intValue());
                b04.setText(s4);
                TextView b05 = ballSet5.ball05;
                String s5 = String.valueOf(((Number) list.get(4)).intValue());
                b05.setText(s5);
                return;
            }
        }
    }
}
