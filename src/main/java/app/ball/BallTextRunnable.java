/*
 * Writes drawn numbers into ball views as plain decimal text when it is run, typically after being
 * posted to a Handler.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * One Runnable serves two targets, chosen by kind. Kind 0 casts target to Ball5of32Display; any
 * other value casts it to BallReveal6B. A target of the wrong type fails the cast only when run,
 * not when constructed.
 */
public final class BallTextRunnable implements Runnable
{
    /**
     * Chooses the branch in run; Ball5of32Display.scheduleBallUpdates passes 0.
     */
    public final int kind;
    public final Object target;
    /**
     * Numbers are read by index; the branch decides how many must be present.
     */
    public final List numbers;

    public BallTextRunnable(Object obj4, List list, int i) {
        this.kind = i;
        this.target = obj4;
        this.numbers = list;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                // The null checks sit here rather than in the constructor, so a null target or
                // list surfaces only when the posted task runs.
                Ball5of32Display display = (Ball5of32Display) this.target;
                List randomList2 = this.numbers;
                Intrinsics.checkNotNullParameter(display, "this$0");
                Intrinsics.checkNotNullParameter(randomList2, "$randomList2");
                TextView sixthBall = display.sixthBall;
                // Only index 0 is read, so the one-number list from Ball5of32Display is enough.
                // intValue followed by String.valueOf gives unpadded text: 7 shows as "7".
                String s = String.valueOf(((Number) randomList2.get(0)).intValue());
                sixthBall.setText(s);
                return;
            }
            default -> {
                BallReveal6B sixBallDisplay = (BallReveal6B) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(sixBallDisplay, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // This branch needs at least six numbers. A shorter list throws
                // IndexOutOfBoundsException partway through, after the earlier views have already
                // been updated.
                TextView b01 = sixBallDisplay.ball1;
                String s = String.valueOf(((Number) list.get(0)).intValue());
                b01.setText(s);
                TextView b02 = sixBallDisplay.ball2;
                String s2 = String.valueOf(((Number) list.get(1)).intValue());
                b02.setText(s2);
                TextView b03 = sixBallDisplay.ball3;
                String s3 = String.valueOf(((Number) list.get(2)).intValue());
                b03.setText(s3);
                TextView b04 = sixBallDisplay.ball4;
                String s4 = String.valueOf(((Number) list.get(3)).intValue());
                b04.setText(s4);
                TextView b05 = sixBallDisplay.ball5;
                String s5 = String.valueOf(((Number) list.get(4)).intValue());
                b05.setText(s5);
                TextView b06 = sixBallDisplay.ball6;
                String s6 = String.valueOf(((Number) list.get(5)).intValue());
                b06.setText(s6);
                return;
            }
        }
    }
}
