/*
 * Writes a drawn number list into text views as a posted Runnable, choosing the owner type by a
 * stored selector. 0 means FourBallPanel, whose four views get elements 0 to 3. Any other value
 * means SixBallSet9, whose ball4 gets element 0 only.
 */
package app.ball;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// Shows a drawn number list on the panel selected by classId.
public final class FourBallTextUpdater implements Runnable {
    public final int classId;
    public final Object owner;
    public final List randomList;

    public FourBallTextUpdater(Object owner, List randomList, int classId) {
        this.classId = classId;
        this.owner = owner;
        this.randomList = randomList;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                FourBallPanel panel = (FourBallPanel) owner;
                List randomList = this.randomList;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                Intrinsics.checkNotNullParameter(randomList, "$randomList");
                // The list needs four elements here, or get throws IndexOutOfBoundsException; each
                // element must be a Number and is shown through intValue().
                panel.ball1.setText(String.valueOf(((Number) randomList.get(0)).intValue()));
                panel.ball2.setText(String.valueOf(((Number) randomList.get(1)).intValue()));
                panel.ball3.setText(String.valueOf(((Number) randomList.get(2)).intValue()));
                panel.ball4.setText(String.valueOf(((Number) randomList.get(3)).intValue()));
                return;
            default:
                // The cast throws ClassCastException if the owner is not a SixBallSet9.
                SixBallSet9 owner = (SixBallSet9) this.owner;
                List randomList2 = this.randomList;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(randomList2, "$randomList4");
                owner.ball4.setText(String.valueOf(((Number) randomList2.get(0)).intValue()));
                return;
        }
    }
}
