/*
 * Writes drawn numbers into ball views as plain decimal text when a Handler or other caller runs
 * it.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 casts target to BallSet3Sep and sets only ball1. Any other kind casts to SixBallSnapshotC
 * and sets six views. Kind 0 of FiveBallTextRunnable and SixBallTextRunnableAlt set ball2 and
 * ball3 of the same type.
 */
public final class ThreeBallTextRunnable implements Runnable
{
    /**
     * Read only in run, so constructing with a kind that does not match target's type succeeds and
     * fails later.
     */
    public final int kind;
    public final Object target;
    public final List numbers;

    public ThreeBallTextRunnable(Object obj4, List list, int i) {
        this.kind= i;
        this.target = obj4;
        this.numbers = list;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BallSet3Sep ballSet3Sep = (BallSet3Sep) this.target;
                List list6 = this.numbers;
                // Both checks fire at run time, so a null target or list passed in earlier
                // surfaces only when the task executes.
                Intrinsics.checkNotNullParameter(ballSet3Sep, "this$0");
                Intrinsics.checkNotNullParameter(list6, "$randomList");
                TextView b1 = ballSet3Sep.ball1;
                // Only the first element is read, so extra entries are ignored and an empty list
                // throws IndexOutOfBoundsException.
                String s6 = String.valueOf(((Number) list6.get(0)).intValue());
                b1.setText(s6);
                return;
            }
            default -> {
                SixBallSnapshotC ballSet6Snapshot = (SixBallSnapshotC) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet6Snapshot, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // The six assignments run in order from index 0. A list of four, for example, sets
                // ball01 through ball04 and then throws at get(4), leaving ball05 and ball06
                // unchanged.
                TextView b01 = ballSet6Snapshot.ball01;
                String s = String.valueOf(((Number) list.get(0)).intValue());
                b01.setText(s);
                TextView b02 = ballSet6Snapshot.ball02;
                String s2 = String.valueOf(((Number) list.get(1)).intValue());
                b02.setText(s2);
                TextView b03 = ballSet6Snapshot.ball03;
                String s3 = String.valueOf(((Number) list.get(2)).intValue());
                b03.setText(s3);
                TextView b04 = ballSet6Snapshot.ball04;
                String s4 = String.valueOf(((Number) list.get(3)).intValue());
                b04.setText(s4);
                TextView b05 = ballSet6Snapshot.ball05;
                String s5 = String.valueOf(((Number) list.get(4)).intValue());
                b05.setText(s5);
                TextView b06 = ballSet6Snapshot.ball06;
                String s6 = String.valueOf(((Number) list.get(5)).intValue());
                b06.setText(s6);
                return;
            }
        }
    }
}
