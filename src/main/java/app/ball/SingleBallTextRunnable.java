/*
 * Puts one drawn number into one view as plain decimal text. Kind 0 casts target to BallSet5Sep
 * and sets ball5; any other kind casts target to LottoAmericaBalls and sets ball6.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SingleBallTextRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final List numbers;

    /**
     * Stores the arguments without checks, so type and null errors appear only when run executes.
     */
    public SingleBallTextRunnable(Object obj5, List list5, int i) {
        this.kind = i;
        this.target = obj5;
        this.numbers = list5;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BallSet5Sep ballSet5Sep = (BallSet5Sep) this.target;
                List list5 = this.numbers;
                Intrinsics.checkNotNullParameter(ballSet5Sep, "this$0");
                Intrinsics.checkNotNullParameter(list5, "$randomList5");
                TextView b5 = ballSet5Sep.ball5;
                // Both branches read only index 0, so an empty list throws
                // IndexOutOfBoundsException and extra entries are ignored; the value 5 is written
                // as "5".
                String s5 = String.valueOf(((Number) list5.get(0)).intValue());
                b5.setText(s5);
                return;
            }
            default -> {
                LottoAmericaBalls lottoAmericaBalls = (LottoAmericaBalls) this.target;
                List list = this.numbers;
                Intrinsics.checkNotNullParameter(lottoAmericaBalls, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList2");
                TextView b6 = lottoAmericaBalls.ball6;
                String s = String.valueOf(((Number) list.get(0)).intValue());
                b6.setText(s);
                return;
            }
        }
    }
}
