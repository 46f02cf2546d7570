/*
 * Runnable that writes numbers from its list into the ball TextViews of one of three holder types,
 * chosen by kind. Kind 0 fills the five views of BallSet5Draw34 and kind 1 the six views of
 * SixBallViewsA. Any other kind fills only sixthBall of MegaMillionsDisplay, from entry 0. All
 * three fields are set once in the constructor and read in run, so the list must already hold
 * enough entries for the chosen kind when the task runs.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTask2 implements Runnable {
    public final Object target;
    public final List<Integer> list;
    public final int kind;

    // kind selects how target is cast and which of its ball views are filled
    public BallTextTask2(Object target, List<Integer> list, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
    }

    @Override
    public final void run() {
        // The target is cast according to kind, so a target of another class throws
        // ClassCastException. The not-null checks then throw on a null target or list.
        switch (kind) {
            case 0:
                BallSet5Draw34 v1 = (BallSet5Draw34) target;
                Intrinsics.checkNotNullParameter(v1, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // For example, the list [5, 12, 19, 26, 33] sets ball1 to "5" through ball5 to
                // "33". A list shorter than five throws IndexOutOfBoundsException part-way, after
                // the earlier views have already changed.
                v1.ball1.setText(String.valueOf(list.get(0).intValue()));
                v1.ball2.setText(String.valueOf(list.get(1).intValue()));
                v1.ball3.setText(String.valueOf(list.get(2).intValue()));
                v1.ball4.setText(String.valueOf(list.get(3).intValue()));
                v1.ball5.setText(String.valueOf(list.get(4).intValue()));
                break;

            case 1:
                SixBallViewsA v2 = (SixBallViewsA) target;
                Intrinsics.checkNotNullParameter(v2, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // This branch reads six entries, indexes 0 to 5.
                v2.ball1.setText(String.valueOf(list.get(0).intValue()));
                v2.ball2.setText(String.valueOf(list.get(1).intValue()));
                v2.ball3.setText(String.valueOf(list.get(2).intValue()));
                v2.ball4.setText(String.valueOf(list.get(3).intValue()));
                v2.ball5.setText(String.valueOf(list.get(4).intValue()));
                v2.ball6.setText(String.valueOf(list.get(5).intValue()));
                break;

            default:
                // Every kind other than 0 and 1 lands here, and only entry 0 of the list is read.
                MegaMillionsDisplay v3 = (MegaMillionsDisplay) target;
                Intrinsics.checkNotNullParameter(v3, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList2");
                v3.sixthBall.setText(String.valueOf(list.get(0).intValue()));
                break;

        }
    }

}
