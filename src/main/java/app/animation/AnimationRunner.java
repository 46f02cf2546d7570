/*
 * Calls scheduleUpdate on five BallSet4 holders through one static call and keeps no state of its
 * own.
 */
package app.animation;

import app.ball.BallSet4;

public final class AnimationRunner {
    /**
     * The five holders may be the same object, and then it gets several calls.
     */
    public static void animate(
            BallSet4 first,
            BallSet4 second,
            BallSet4 third,
            BallSet4 fourth,
            BallSet4 fifth
    ) {
        // Calls scheduleUpdate on all five in argument order; a null argument throws and skips
        // the rest.
        first.scheduleUpdate();
        second.scheduleUpdate();
        third.scheduleUpdate();
        fourth.scheduleUpdate();
        fifth.scheduleUpdate();
    }
}
