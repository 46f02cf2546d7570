/*
 * Runnable that, once posted by FiveBallSet31.scheduleDraws, passes the first five drawn numbers
 * to TextFormatter.setNumber for that set's ball1 to ball5, one index per view in order.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

public final class FiveBallUpdater
implements Runnable {
	public final FiveBallSet31 owner;
	public final List numbers;


	@Override
	public final void run() {
		FiveBallSet31 fiveBallSet31 = this.owner;
		List list = this.numbers;
		Intrinsics.checkNotNullParameter(fiveBallSet31, "this$0");
		Intrinsics.checkNotNullParameter(list, "$randomList");
		TextView textView = fiveBallSet31.ball1;
		// Indices 0 to 4 map to ball1 to ball5; a list with fewer than five elements throws
		// partway, leaving the earlier views already set.
		TextFormatter.setNumber((Number)list.get(0), textView);
		TextView textView2 = fiveBallSet31.ball2;
		TextFormatter.setNumber((Number)list.get(1), textView2);
		TextView textView3 = fiveBallSet31.ball3;
		TextFormatter.setNumber((Number)list.get(2), textView3);
		TextView textView4 = fiveBallSet31.ball4;
		TextFormatter.setNumber((Number)list.get(3), textView4);
		TextView textView5 = fiveBallSet31.ball5;
		TextFormatter.setNumber((Number)list.get(4), textView5);
	}


	public FiveBallUpdater(FiveBallSet31 fiveBallSet31, List list) {
		this.owner = fiveBallSet31;
		this.numbers = list;
	}
}
