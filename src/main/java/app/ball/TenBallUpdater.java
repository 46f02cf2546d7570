/*
 * Delayed Runnable whose kind selects both the owner's type and which views receive the pre-drawn
 * numbers. Kind 0 fills a TenBallSnapshot's ten views from list indexes 0 to 9; any other kind
 * writes index 0 into a BallSet6Powerball's ball6. Values are shown as String.valueOf of intValue,
 * so a fractional Number loses its fraction.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TenBallUpdater implements Runnable {
    /**
     * Must match the owner's type; a mismatch throws ClassCastException only when run executes.
     */
    public final int kind;
    public final Object owner;
    public final List values;

    public TenBallUpdater(Object obj, List list, int i) {
        this.kind = i;
        this.owner = obj;
        this.values = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TenBallSnapshot tenBallSnapshot = (TenBallSnapshot) this.owner;
                List list = this.values;
                // These throw if the owner or list is null; the strings are only the names used in
                // the message.
                Intrinsics.checkNotNullParameter(tenBallSnapshot, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // Each element must be a Number, and the list needs ten of them.
                tenBallSnapshot.ball01.setText(String.valueOf(((Number) list.get(0)).intValue()));
                tenBallSnapshot.ball02.setText(String.valueOf(((Number) list.get(1)).intValue()));
                tenBallSnapshot.ball03.setText(String.valueOf(((Number) list.get(2)).intValue()));
                tenBallSnapshot.ball04.setText(String.valueOf(((Number) list.get(3)).intValue()));
                tenBallSnapshot.ball05.setText(String.valueOf(((Number) list.get(4)).intValue()));
                tenBallSnapshot.ball06.setText(String.valueOf(((Number) list.get(5)).intValue()));
                tenBallSnapshot.ball07.setText(String.valueOf(((Number) list.get(6)).intValue()));
                tenBallSnapshot.ball08.setText(String.valueOf(((Number) list.get(7)).intValue()));
                tenBallSnapshot.ball09.setText(String.valueOf(((Number) list.get(8)).intValue()));
                tenBallSnapshot.ball10.setText(String.valueOf(((Number) list.get(9)).intValue()));
                break;
            default:
                BallSet6Powerball ballSet6Powerball = (BallSet6Powerball) this.owner;
                List list2 = this.values;
                Intrinsics.checkNotNullParameter(ballSet6Powerball, "this$0");
                Intrinsics.checkNotNullParameter(list2, "$randomList2");
                ballSet6Powerball.ball6.setText(String.valueOf(((Number) list2.get(0)).intValue()));
                break;
        }
    }
}
