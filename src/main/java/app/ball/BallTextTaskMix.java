/*
 * Runnable that fills ball TextViews of one of three holder types from its list, chosen by kind.
 * Kind 0 writes four entries into BallRevealA, and kind 1 writes only entry 0 into ball6 of
 * LotteryBoard5Plus1. Any other kind writes six entries into ball01 to ball06 of BallSet6Alt. The
 * list is read by index, so it must be at least as long as the chosen branch needs.
 */
package app.ball;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BallTextTaskMix implements Runnable {
    public final Object target;
    public final List<Integer> list;
    public final int kind;

    // kind selects how target is cast and which of its ball views are filled
    public BallTextTaskMix(Object target, List<Integer> list, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
    }

    @Override
    public final void run() {
        // The branch casts target to the class for that kind, so a mismatched target throws
        // ClassCastException. A null target or list is rejected by the checks.
        switch (kind) {
            case 0:
                BallRevealA v1 = (BallRevealA) target;
                Intrinsics.checkNotNullParameter(v1, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                // Reads entries 0 to 3, so a four-entry list such as [1, 7, 3, 9] fills every
                // view, and longer lists have their extra entries ignored.
                v1.ball1.setText(String.valueOf(list.get(0).intValue()));
                v1.ball2.setText(String.valueOf(list.get(1).intValue()));
                v1.ball3.setText(String.valueOf(list.get(2).intValue()));
                v1.ball4.setText(String.valueOf(list.get(3).intValue()));
                break;

            case 1:
                LotteryBoard5Plus1 v2 = (LotteryBoard5Plus1) target;
                Intrinsics.checkNotNullParameter(v2, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList2");
                // Only the sixth view changes; the other views of LotteryBoard5Plus1 are left as
                // they are.
                v2.ball6.setText(String.valueOf(list.get(0).intValue()));
                break;

            default:
                // Every kind other than 0 and 1 lands here. It reads six entries, and a shorter
                // list throws after filling the views before the missing index.
                BallSet6Alt v3 = (BallSet6Alt) target;
                Intrinsics.checkNotNullParameter(v3, "this$0");
                Intrinsics.checkNotNullParameter(list, "$randomList");
                v3.ball01.setText(String.valueOf(list.get(0).intValue()));
                v3.ball02.setText(String.valueOf(list.get(1).intValue()));
                v3.ball03.setText(String.valueOf(list.get(2).intValue()));
                v3.ball04.setText(String.valueOf(list.get(3).intValue()));
                v3.ball05.setText(String.valueOf(list.get(4).intValue()));
                v3.ball06.setText(String.valueOf(list.get(5).intValue()));
                break;

        }
    }

}
