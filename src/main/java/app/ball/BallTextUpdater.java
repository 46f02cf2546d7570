/*
 * Writes a prepared number list into the text views of one of two panel types, as a Runnable that
 * a panel posts to a Handler. The constructor only stores the owner, list and selector. run()
 * later casts the owner by selector and sets each view's text to the decimal form of the matching
 * element.
 */
package app.ball;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// Shows a drawn number list on the panel selected by classId.
public final class BallTextUpdater implements Runnable {
    /**
     * 0 selects FiveBallDelayedPanel and any other value selects SixBallDelayedPanel; an owner of
     * the wrong type makes the cast in run() throw ClassCastException.
     */
    public final int classId;
    public final Object owner;
    public final List randomList;

    public BallTextUpdater(Object owner, List randomList, int classId) {
        this.classId = classId;
        this.owner = owner;
        this.randomList = randomList;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                FiveBallDelayedPanel panel = (FiveBallDelayedPanel) owner;
                List randomList = this.randomList;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                Intrinsics.checkNotNullParameter(randomList, "$randomList");
                // Element k goes to view k+1, so this branch needs five elements and the other
                // branch six, or get throws IndexOutOfBoundsException; each element must be a
                // Number and is shown through intValue().
                panel.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
                panel.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
                panel.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
                panel.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
                panel.ball5.setText(String.valueOf(((Number) randomList.get(4)).intValue()));
                return;
            default:
                SixBallDelayedPanel owner = (SixBallDelayedPanel) this.owner;
                List randomList2 = this.randomList;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(randomList2, "$randomList");
                owner.ball1.setText(String.valueOf(((Number) randomList2.get(0)).intValue()));
                owner.ball2.setText(String.valueOf(((Number) randomList2.get(1)).intValue()));
                owner.ball3.setText(String.valueOf(((Number) randomList2.get(2)).intValue()));
                owner.ball4.setText(String.valueOf(((Number) randomList2.get(3)).intValue()));
                owner.ball5.setText(String.valueOf(((Number) randomList2.get(4)).intValue()));
                owner.ball6.setText(String.valueOf(((Number) randomList2.get(5)).intValue()));
                return;
        }
    }
}
