/*
 * Copies drawn numbers into ball views as plain decimal text when run, with kind choosing the
 * target. Kind 0 casts target to Ball5of32Display and fills firstBall through fifthBall; this is
 * how Ball5of32Display.scheduleBallUpdates uses it with its five-number list. Any other kind casts
 * target to LuckyLinesBalls and fills ball1 through ball8.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SixBallTextRunnable implements Runnable
{
    /**
     * 0 selects the Ball5of32Display branch and any other value selects the LuckyLinesBalls
     * branch; nothing checks it against target.
     */
    public final int kind;
    public final Object target;
    public final List numbers;

    /**
     * The cast happens in run, so a mismatched target passes construction and throws
     * ClassCastException only when the Handler runs the task.
     */
    public SixBallTextRunnable(Object obj4, List list, int i) {
        this.kind=i;
        this.target = obj4;
        this.numbers = list;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                Ball5of32Display ball5of32Display = (Ball5of32Display) this.target;
                List list6 = this.numbers;
                // A null target or list is reported here, at run time, not at construction.
                Intrinsics.checkNotNullParameter(ball5of32Display, "this$0");
                Intrinsics.checkNotNullParameter(list6, "$randomList");
                TextView firstBall = ball5of32Display.firstBall;
                // Index i feeds the (i+1)th view: [4, 9, 15, 22, 30] puts 4 in firstBall and 30 in
                // fifthBall. sixthBall is left for BallTextRunnable.
                String s5 = String.valueOf(((Number) list6.get(0)).intValue());
                firstBall.setText(s5);
                TextView secondBall = ball5of32Display.secondBall;
                String s6 = String.valueOf(((Number) list6.get(1)).intValue());
                secondBall.setText(s6);
                TextView thirdBall = ball5of32Display.thirdBall;
                String s7 = String.valueOf(((Number) list6.get(2)).intValue());
                thirdBall.setText(s7);
                TextView fourthBall = ball5of32Display.fourthBall;
                String s8 = String.valueOf(((Number) list6.get(3)).intValue());
                fourthBall.setText(s8);
                TextView fifthBall = ball5of32Display.fifthBall;
                String s9 = String.valueOf(((Number) list6.get(4)).intValue());
                fifthBall.setText(s9);
                return;
            }
            default -> {
                LuckyLinesBalls luckyLinesBalls = (LuckyLinesBalls) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(luckyLinesBalls, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // Needs eight or more numbers. With fewer, get throws after the earlier views have
                // been set, leaving the display partly updated.
                TextView ball1 = luckyLinesBalls.ball1;
                String s = String.valueOf(((Number) list.get(0)).intValue());
                ball1.setText(s);
                TextView ball2 = luckyLinesBalls.ball2;
                String s2 = String.valueOf(((Number) list.get(1)).intValue());
                ball2.setText(s2);
                TextView ball3 = luckyLinesBalls.ball3;
                String s3 = String.valueOf(((Number) list.get(2)).intValue());
                ball3.setText(s3);
                TextView ball4 = luckyLinesBalls.ball4;
                String s4 = String.valueOf(((Number) list.get(3)).intValue());
                ball4.setText(s4);
                TextView ball5 = luckyLinesBalls.ball5;
                String s5 = String.valueOf(((Number) list.get(4)).intValue());
                ball5.setText(s5);
                TextView ball6 = luckyLinesBalls.ball6;
                String s6 = String.valueOf(((Number) list.get(5)).intValue());
                ball6.setText(s6);
                TextView ball7 = luckyLinesBalls.ball7;
                String s7 = String.valueOf(((Number) list.get(6)).intValue());
                ball7.setText(s7);
                TextView ball8 = luckyLinesBalls.ball8;
                String s8 = String.valueOf(((Number) list.get(7)).intValue());
                ball8.setText(s8);
                return;
            }
        }
    }
}
