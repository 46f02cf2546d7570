/*
 * Runnable posted by SixBallSnapshotB.scheduleBallUpdate. Once the delay elapses, it passes the
 * first element of a pre-drawn list and that snapshot's ball06 view to TextFormatter.setNumber.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class SingleBallUpdater implements Runnable {
    public final SixBallSnapshotB snapshot;
    public final List values;

    public SingleBallUpdater(SixBallSnapshotB sixBallSnapshotB, List list) {
        this.snapshot = sixBallSnapshotB;
        this.values = list;
    }

    @Override
    public final void run() {
        SixBallSnapshotB sixBallSnapshotB = this.snapshot;
        List list = this.values;
        Intrinsics.checkNotNullParameter(sixBallSnapshotB, "this$0");
        Intrinsics.checkNotNullParameter(list, "$randomList2");
        TextView textView = sixBallSnapshotB.ball06;
        // Only index 0 is read, so an empty list throws here.
        TextFormatter.setNumber((Number) list.get(0), textView);
    }
}
