/*
 * Runnable that writes the first element of a pre-drawn list into one view chosen by kind: a
 * BallSet4's ball04 for kind 0, a BallSet5Sep's ball2 for kind 1, and a SixBallCashSet's ball6
 * otherwise.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ValueTextTaskC implements Runnable {
    /**
     * Decides the cast in run; a kind that does not match the owner throws ClassCastException when
     * the task runs.
     */
    public final int kind;
    public final Object owner;
    public final List values;

    public ValueTextTaskC(Object obj, List list, int i) {
        this.kind = i;
        this.owner = obj;
        this.values = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BallSet4 ballSet4 = (BallSet4) this.owner;
                List list = this.values;
                Intrinsics.checkNotNullParameter(ballSet4, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList4");
                // The element must be a Number; intValue drops any fraction before it is shown.
                ballSet4.ball04.setText(String.valueOf(((Number) list.get(0)).intValue()));
                break;
            case 1:
                BallSet5Sep ballSet5Sep = (BallSet5Sep) this.owner;
                List list2 = this.values;
                Intrinsics.checkNotNullParameter(ballSet5Sep, "this$0");
                Intrinsics.checkNotNullParameter(list2, "$randomList2");
                ballSet5Sep.ball2.setText(String.valueOf(((Number) list2.get(0)).intValue()));
                break;
            default:
                SixBallCashSet sixBallCashSet = (SixBallCashSet) this.owner;
                List list3 = this.values;
                Intrinsics.checkNotNullParameter(sixBallCashSet, "this$0");
                Intrinsics.checkNotNullParameter(list3, "$randomList2");
                sixBallCashSet.ball6.setText(String.valueOf(((Number) list3.get(0)).intValue()));
                break;
        }
    }
}
