/*
 * Runnable whose kind chooses an owner type and a single view to receive the first list element.
 * Kind 0 targets a BallSet4's ball01, kind 1 a Ball5of47Display's sixthBall, and any other kind a
 * SixBallSet9's ball6.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ValueTextTaskA implements Runnable {
    /**
     * Chosen by whoever builds the task; a kind that does not match the owner's class fails with
     * ClassCastException inside run.
     */
    public final int kind;
    public final Object owner;
    public final List values;

    public ValueTextTaskA(Object obj, List list, int i) {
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
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // Only index 0 is read, so longer lists are fine and an empty one throws. The
                // value is shown via intValue as plain digits.
                ballSet4.ball01.setText(String.valueOf(((Number) list.get(0)).intValue()));
                break;
            case 1:
                Ball5of47Display ball5of47Display = (Ball5of47Display) this.owner;
                List list2 = this.values;
                Intrinsics.checkNotNullParameter(ball5of47Display, "this$0");
                Intrinsics.checkNotNullParameter(list2, "$randomList2");
                ball5of47Display.sixthBall.setText(String.valueOf(((Number) list2.get(0)).intValue()));
                break;
            default:
                SixBallSet9 sixBallSet9 = (SixBallSet9) this.owner;
                List list3 = this.values;
                Intrinsics.checkNotNullParameter(sixBallSet9, "this$0");
                Intrinsics.checkNotNullParameter(list3, "$randomList6");
                sixBallSet9.ball6.setText(String.valueOf(((Number) list3.get(0)).intValue()));
                break;
        }
    }
}
