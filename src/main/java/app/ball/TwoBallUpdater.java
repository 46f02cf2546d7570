/*
 * Runnable posted by TwoBallSet.scheduleDraws that hands list elements 0 and 1, as Numbers, to
 * TextFormatter.setNumber for ball1 and ball2, so the list needs at least two elements.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class TwoBallUpdater
implements Runnable {
	public final TwoBallSet owner;
	public final List numbers;


	@Override
	public final void run() {
		TwoBallSet twoBallSet = this.owner;
		List list = this.numbers;
		Intrinsics.checkNotNullParameter(twoBallSet, "this$0");
		Intrinsics.checkNotNullParameter(list, "$randomList");
		TextView textView = twoBallSet.ball1;
		TextFormatter.setNumber((Number)list.get(0), textView);
		TextView textView2 = twoBallSet.ball2;
		TextFormatter.setNumber((Number)list.get(1), textView2);
	}


	public TwoBallUpdater(TwoBallSet twoBallSet, List list) {
		this.owner = twoBallSet;
		this.numbers = list;
	}
}
