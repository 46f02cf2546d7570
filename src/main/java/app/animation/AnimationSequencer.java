/*
 * Calls scheduleDraws on five SixBallCashSet holders through one static call and keeps no state of
 * its own.
 */
package app.animation;

import app.ball.SixBallCashSet;

public final class AnimationSequencer {
    /**
     * Passing the same holder twice makes it schedule its draws twice.
     */
    public static void animate(
            SixBallCashSet first,
            SixBallCashSet second,
            SixBallCashSet third,
            SixBallCashSet fourth,
            SixBallCashSet fifth
    ) {
        // Calls scheduleDraws on all five in argument order; a null argument throws and skips
        // the rest.
        first.scheduleDraws();
        second.scheduleDraws();
        third.scheduleDraws();
        fourth.scheduleDraws();
        fifth.scheduleDraws();
    }
}
