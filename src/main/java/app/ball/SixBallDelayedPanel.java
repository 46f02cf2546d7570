/*
 * Holds six ball views and a delay. On request it draws six distinct numbers from 1 to 47 and
 * posts a BallTextUpdater that shows them once the delay has passed. copy builds a new panel in
 * which a bit mask chooses, field by field, between this panel's value and the given argument. All
 * fields are final, so a changed panel is always a new instance.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.lottery.util.RandomNumbers;

import java.util.List;

/**
 * Six ball views plus the delay before a six-of-47 draw appears; BallTextUpdater's branch for
 * any id other than 0 writes it.
 */
public final class SixBallDelayedPanel {
    public final TextView ball1;
    public final TextView ball2;
    public final TextView ball3;
    public final TextView ball4;
    public final TextView ball5;
    public final TextView ball6;
    /**
     * Milliseconds handed to postDelayed. With 0 the update is posted with no wait.
     */
    public final long delayMillis;

    /**
     * Unlike copy, the constructor checks nothing, so null views are stored as given.
     */
    public SixBallDelayedPanel(TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j) {
        this.ball1 = textView;
        this.ball2 = textView2;
        this.ball3 = textView3;
        this.ball4 = textView4;
        this.ball5 = textView5;
        this.ball6 = textView6;
        this.delayMillis = j;
    }

    // Bits 1 to 32 take ball1 to ball6 from the panel instead of the argument, bit 64 its delay.
    public static SixBallDelayedPanel copy(SixBallDelayedPanel panel, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, long j, int i) {
        // For example, i = 65 (1 + 64) keeps the panel's ball1 and delay and takes ball2 to ball6
        // from the arguments. With i = 0 every value comes from the arguments.
        if ((i & 1) != 0) {
            textView = panel.ball1;
        }
        if ((i & 2) != 0) {
            textView2 = panel.ball2;
        }
        if ((i & 4) != 0) {
            textView3 = panel.ball3;
        }
        if ((i & 8) != 0) {
            textView4 = panel.ball4;
        }
        if ((i & 16) != 0) {
            textView5 = panel.ball5;
        }
        if ((i & 32) != 0) {
            textView6 = panel.ball6;
        }
        if ((i & 64) != 0) {
            j = panel.delayMillis;
        }
        // The checks run after the panel's values have been filled in, so a null argument passes
        // when its bit is set. A null that remains throws, and the message names Ball01 to Ball06.
        Intrinsics.checkNotNullParameter(textView, "Ball01");
        Intrinsics.checkNotNullParameter(textView2, "Ball02");
        Intrinsics.checkNotNullParameter(textView3, "Ball03");
        Intrinsics.checkNotNullParameter(textView4, "Ball04");
        Intrinsics.checkNotNullParameter(textView5, "Ball05");
        Intrinsics.checkNotNullParameter(textView6, "Ball06");
        return new SixBallDelayedPanel(textView, textView2, textView3, textView4, textView5, textView6, j);
    }

    // Draws six distinct numbers of 1 to 47 and shows them after the delay.
    public final void scheduleDraws() {
        // Each call draws a fresh list. The no-argument Handler binds to the calling thread's
        // Looper, so this must run on a thread that has one, such as the main thread.
        final List<Integer> randomList = RandomNumbers.randomNumbers(1, 47, 6);
        // Any id other than 0 makes the updater cast its owner to this class.
        new Handler().postDelayed(new BallTextUpdater(this, randomList, 1), this.delayMillis);
    }
}
