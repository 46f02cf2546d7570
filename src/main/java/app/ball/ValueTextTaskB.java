/*
 * Runnable that copies pre-drawn numbers into views of an owner picked by kind. Kind 0 puts
 * element 0 into a BallSet4's ball03 and kind 1 into a BallSet5Sep's ball1. Any other kind fills a
 * SixBallCashSet's ball1 to ball5 from elements 0 to 4.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ValueTextTaskB implements Runnable {
    /**
     * Must agree with the owner's class, since run casts without checking and a mismatch throws
     * ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final List values;

    public ValueTextTaskB(Object obj, List list, int i) {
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
                Intrinsics.checkNotNullParameter(list, "$randomList3");
                ballSet4.ball03.setText(String.valueOf(((Number) list.get(0)).intValue()));
                break;
            case 1:
                BallSet5Sep ballSet5Sep = (BallSet5Sep) this.owner;
                List list2 = this.values;
                Intrinsics.checkNotNullParameter(ballSet5Sep, "this$0");
                Intrinsics.checkNotNullParameter(list2, "$randomList");
                ballSet5Sep.ball1.setText(String.valueOf(((Number) list2.get(0)).intValue()));
                break;
            default:
                SixBallCashSet sixBallCashSet = (SixBallCashSet) this.owner;
                List list3 = this.values;
                Intrinsics.checkNotNullParameter(sixBallCashSet, "this$0");
                Intrinsics.checkNotNullParameter(list3, "$randomList");
                // Indexes map one to one, element i to ball(i+1). The list needs five Numbers, or
                // a later line throws after earlier views are already set.
                sixBallCashSet.ball1.setText(String.valueOf(((Number) list3.get(0)).intValue()));
                sixBallCashSet.ball2.setText(String.valueOf(((Number) list3.get(1)).intValue()));
                sixBallCashSet.ball3.setText(String.valueOf(((Number) list3.get(2)).intValue()));
                sixBallCashSet.ball4.setText(String.valueOf(((Number) list3.get(3)).intValue()));
                sixBallCashSet.ball5.setText(String.valueOf(((Number) list3.get(4)).intValue()));
                break;
        }
    }
}
