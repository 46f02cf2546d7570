/*
 * Calls scheduleDraws on five LuckyForLifeBalls objects in argument order.
 */
package app.tokens;

import app.ball.LuckyForLifeBalls;

public final class DisposeUtil {
    public static void releaseAll(
            LuckyForLifeBalls first,
            LuckyForLifeBalls second,
            LuckyForLifeBalls third,
            LuckyForLifeBalls fourth,
            LuckyForLifeBalls fifth
    ) {
        // A null argument throws NullPointerException at its call, and the objects after it are
        // not reached.
        first.scheduleDraws();
        second.scheduleDraws();
        third.scheduleDraws();
        fourth.scheduleDraws();
        fifth.scheduleDraws();
    }
}
