/*
 * Starts scheduled updates on five ball panels, first to fifth, in one static call.
 */
package app.tokens;

import app.ball.FiveBallDelayedPanel;

/**
 * Calls [FiveBallDelayedPanel.scheduleUpdates] on five panels in order.
 */
public final class ResetHelper {

    /**
     * A null panel throws NullPointerException at its call, and the panels after it are left
     * unscheduled.
     */
    public static void releaseAll(
        FiveBallDelayedPanel firstBall,
        FiveBallDelayedPanel secondBall,
        FiveBallDelayedPanel thirdBall,
        FiveBallDelayedPanel fourthBall,
        FiveBallDelayedPanel fifthBall
    ) {
        firstBall.scheduleUpdates();
        secondBall.scheduleUpdates();
        thirdBall.scheduleUpdates();
        fourthBall.scheduleUpdates();
        fifthBall.scheduleUpdates();
    }
}
