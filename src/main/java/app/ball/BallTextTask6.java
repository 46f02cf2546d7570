/*
 * Runnable that copies numbers from its list into ball TextViews after being posted. When kind is
 * 0, it casts the target to BallSet6Draw25 and fills six views from entries 0 to 5. Any other kind
 * casts to LuckyForLifeBalls and fills five views from entries 0 to 4. The fields are fixed at
 * construction, and run can be called any number of times with the same result.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTask6 implements Runnable {
    public final Object target;
    public final List<Integer> list;
    public final int kind;

    // kind selects how target is cast and which of its ball views are filled
    public BallTextTask6(Object target, List<Integer> list, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
    }

    @Override
    public final void run() {
        // The cast depends only on kind, so a target of the wrong class throws ClassCastException
        // before any view changes.
        switch (kind) {
            case 0:
                BallSet6Draw25 v1 = (BallSet6Draw25) target;
                Intrinsics.checkNotNullParameter(v1, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // For example, the list [2, 9, 14, 17, 21, 25] shows "2" in ball1 through "25" in
                // ball6. A list with fewer than six entries throws midway, after the earlier views
                // are set.
                v1.ball1.setText(String.valueOf(list.get(0).intValue()));
                v1.ball2.setText(String.valueOf(list.get(1).intValue()));
                v1.ball3.setText(String.valueOf(list.get(2).intValue()));
                v1.ball4.setText(String.valueOf(list.get(3).intValue()));
                v1.ball5.setText(String.valueOf(list.get(4).intValue()));
                v1.ball6.setText(String.valueOf(list.get(5).intValue()));
                break;

            default:
                // Every non-zero kind lands here, and only the first five entries are used.
                LuckyForLifeBalls v2 = (LuckyForLifeBalls) target;
                Intrinsics.checkNotNullParameter(v2, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                v2.ball1.setText(String.valueOf(list.get(0).intValue()));
                v2.ball2.setText(String.valueOf(list.get(1).intValue()));
                v2.ball3.setText(String.valueOf(list.get(2).intValue()));
                v2.ball4.setText(String.valueOf(list.get(3).intValue()));
                v2.ball5.setText(String.valueOf(list.get(4).intValue()));
                break;

        }
    }

}
