/*
 * Runnable that writes drawn numbers into ball TextViews, with kind deciding both how target is
 * cast and which views change. Each element is read as a Number, cut to an int and shown in
 * decimal, so a list starting [7, 23] puts "7" into the first view it sets.
 */
package app.ball;

import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// kind 0 fills all five balls of a Lotto547Balls; any other kind sets the third ball of a SixBallSet9
public final class BallTextTask
implements Runnable {
	/**
	 * Cast to Lotto547Balls for kind 0 and to SixBallSet9 for any other kind, so a target of the
	 * wrong type fails the cast in run.
	 */
	public final Object target;
	public final List numbers;
	public final int kind;


	@Override
	public final void run() {
		switch (this.kind) {
		    default: {
			SixBallSet9 sixBallSet9 = (SixBallSet9)this.target;
			List list = this.numbers;
			Intrinsics.checkNotNullParameter(sixBallSet9, "this$0");
			Intrinsics.checkNotNullParameter(list, "$randomList3");
			String string = String.valueOf(((Number)list.get(0)).intValue());
			TextView textView = sixBallSet9.ball3;
			textView.setText((CharSequence)string);
			return;
			    }
		    case 0: 
		}
		Lotto547Balls lotto547Balls = (Lotto547Balls)this.target;
		List list = this.numbers;
		Intrinsics.checkNotNullParameter(lotto547Balls, "this$0");
		Intrinsics.checkNotNullParameter(list, "$randomList");
		// Reads indices 0 to 4 in order, so a list shorter than five fails midway with the earlier
		// views already updated.
		String string = String.valueOf(((Number)list.get(0)).intValue());
		TextView textView = lotto547Balls.ball1;
		textView.setText((CharSequence)string);
		string = String.valueOf(((Number)list.get(1)).intValue());
		TextView textView2 = lotto547Balls.ball2;
		textView2.setText((CharSequence)string);
		string = String.valueOf(((Number)list.get(2)).intValue());
		TextView textView3 = lotto547Balls.ball3;
		textView3.setText((CharSequence)string);
		string = String.valueOf(((Number)list.get(3)).intValue());
		TextView textView4 = lotto547Balls.ball4;
		textView4.setText((CharSequence)string);
		string = String.valueOf(((Number)list.get(4)).intValue());
		TextView textView5 = lotto547Balls.ball5;
		textView5.setText((CharSequence)string);
	}


	public BallTextTask(Object object, List list, int n) {
		this.kind = n;
		this.target = object;
		this.numbers = list;
	}
}
