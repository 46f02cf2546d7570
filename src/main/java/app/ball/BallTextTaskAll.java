/*
 * Runnable that writes list entries into the ball TextViews of one of three holder types, chosen
 * by kind. Kind 0 fills five views of BallReveal5A and kind 1 fills six views of SixBallViewsB.
 * Any other kind fills ball1 to ball5 of BallSet6Powerball. Each value is shown as its decimal
 * text, and the list must hold at least as many entries as the chosen branch reads.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTaskAll implements Runnable {
    public final Object target;
    public final List<Integer> list;
    public final int kind;

    // kind selects how target is cast and which of its ball views are filled
    public BallTextTaskAll(Object target, List<Integer> list, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
    }

    @Override
    public final void run() {
        // A target that does not match the class for its kind throws ClassCastException. The
        // checks that follow reject a null target or list.
        switch (kind) {
            case 0:
                BallReveal5A v1 = (BallReveal5A) target;
                Intrinsics.checkNotNullParameter(v1, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // For example, the list [4, 8, 15, 16, 23] sets ball1 to "4" through ball5 to
                // "23". Entries past index 4 are ignored in this branch.
                v1.ball1.setText(String.valueOf(list.get(0).intValue()));
                v1.ball2.setText(String.valueOf(list.get(1).intValue()));
                v1.ball3.setText(String.valueOf(list.get(2).intValue()));
                v1.ball4.setText(String.valueOf(list.get(3).intValue()));
                v1.ball5.setText(String.valueOf(list.get(4).intValue()));
                break;

            case 1:
                SixBallViewsB v2 = (SixBallViewsB) target;
                Intrinsics.checkNotNullParameter(v2, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // This branch needs six entries, indexes 0 to 5.
                v2.ball1.setText(String.valueOf(list.get(0).intValue()));
                v2.ball2.setText(String.valueOf(list.get(1).intValue()));
                v2.ball3.setText(String.valueOf(list.get(2).intValue()));
                v2.ball4.setText(String.valueOf(list.get(3).intValue()));
                v2.ball5.setText(String.valueOf(list.get(4).intValue()));
                v2.ball6.setText(String.valueOf(list.get(5).intValue()));
                break;

            default:
                // BallSet6Powerball.scheduleUpdates posts this task with kind 2, which lands here.
                // Only five views are filled, and ball6 is left for another runnable.
                BallSet6Powerball v3 = (BallSet6Powerball) target;
                Intrinsics.checkNotNullParameter(v3, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                v3.ball1.setText(String.valueOf(list.get(0).intValue()));
                v3.ball2.setText(String.valueOf(list.get(1).intValue()));
                v3.ball3.setText(String.valueOf(list.get(2).intValue()));
                v3.ball4.setText(String.valueOf(list.get(3).intValue()));
                v3.ball5.setText(String.valueOf(list.get(4).intValue()));
                break;

        }
    }

}
