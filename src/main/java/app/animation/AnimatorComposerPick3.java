/*
 * Calls scheduleUpdates on five BallSet3Sep holders through one static call and keeps no state of
 * its own.
 */
package app.animation;

import app.ball.BallSet3Sep;

public final class AnimatorComposerPick3 {
    /**
     * Passing the same holder twice makes it schedule its updates twice.
     */
    public static void animate(
            BallSet3Sep first,
            BallSet3Sep second,
            BallSet3Sep third,
            BallSet3Sep fourth,
            BallSet3Sep fifth
    ) {
        // Calls scheduleUpdates on all five in argument order; a null argument throws and skips
        // the rest.
        first.scheduleUpdates();
        second.scheduleUpdates();
        third.scheduleUpdates();
        fourth.scheduleUpdates();
        fifth.scheduleUpdates();
    }
}
