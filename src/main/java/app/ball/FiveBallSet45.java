/*
 * Keeps five ball TextViews and a posting delay. scheduleDraws takes five numbers with bounds 1
 * and 45 from RandomNumbers and posts them, wrapped in a BallTextTaskE with argument 1, to run
 * after delayMillis on the thread that called it. copy, equals, hashCode and toString treat the
 * six fields as one value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

// Five ball views that are filled with random numbers after a delay
public final class FiveBallSet45 {
	public final TextView ball1;
	public final TextView ball2;
	public final TextView ball3;
	public final TextView ball4;
	public final TextView ball5;
	public final long delayMillis;

	public FiveBallSet45(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, long delayMillis) {
		this.ball1 = ball1;
		this.ball2 = ball2;
		this.ball3 = ball3;
		this.ball4 = ball4;
		this.ball5 = ball5;
		this.delayMillis = delayMillis;
	}

	// Views whose bit is set in mask come from original, the others stay null; the view parameters are not used
	public static FiveBallSet45 copy(FiveBallSet45 original, TextView b1, TextView b2, TextView b3, TextView b4, TextView b5, long delay, int mask) {
		TextView nb1 = (mask & 1) != 0 ? original.ball1 : null;
		TextView nb2 = (mask & 2) != 0 ? original.ball2 : null;
		TextView nb3 = (mask & 4) != 0 ? original.ball3 : null;
		TextView nb4 = (mask & 8) != 0 ? original.ball4 : null;
		TextView nb5 = (mask & 16) != 0 ? original.ball5 : null;
		// The delay uses bit 32; with mask 31 the views come from original and the delay from the
		// argument.
		long ndelay = (mask & 32) != 0 ? original.delayMillis : delay;

		// Each check throws on null, so the copy succeeds only if all five views were taken from
		// original and were non-null there.
		Intrinsics.checkNotNullParameter(nb1, "Ball01");
		Intrinsics.checkNotNullParameter(nb2, "Ball02");
		Intrinsics.checkNotNullParameter(nb3, "Ball03");
		Intrinsics.checkNotNullParameter(nb4, "Ball04");
		Intrinsics.checkNotNullParameter(nb5, "Ball05");

		return new FiveBallSet45(nb1, nb2, nb3, nb4, nb5, ndelay);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FiveBallSet45)) return false;
		FiveBallSet45 other = (FiveBallSet45) o;

		if (!Intrinsics.areEqual(ball1, other.ball1)) return false;
		if (!Intrinsics.areEqual(ball2, other.ball2)) return false;
		if (!Intrinsics.areEqual(ball3, other.ball3)) return false;
		if (!Intrinsics.areEqual(ball4, other.ball4)) return false;
		if (!Intrinsics.areEqual(ball5, other.ball5)) return false;
		return delayMillis == other.delayMillis;
	}

	@Override
	public int hashCode() {
		// Every view's hashCode is called directly, so a set holding a null view throws here even
		// though equals accepts nulls.
		int result = ball1.hashCode() * 31;
		result = (result + ball2.hashCode()) * 31;
		result = (result + ball3.hashCode()) * 31;
		result = (result + ball4.hashCode()) * 31;
		result = (result + ball5.hashCode()) * 31;
		return result + (int) (delayMillis ^ delayMillis >>> 32);
	}

	@Override
	public String toString() {
		return LabelFormatter.finish(new StringBuilder("Ball5f45(Ball01=").append(ball1)
				.append(", Ball02=").append(ball2)
				.append(", Ball03=").append(ball3)
				.append(", Ball04=").append(ball4)
				.append(", Ball05=").append(ball5)
				.append(", time="), delayMillis, ')');
	}

	
	public final void scheduleDraws() {
		// The numbers are fixed when scheduled; delayMillis goes straight to postDelayed, so 0
		// queues the task to run as soon as the looper reaches it.
		List randomList = RandomNumbers.randomNumbers(1, 45, 5);
		new Handler().postDelayed(new BallTextTaskE(this, randomList, 1), delayMillis);
	}

}
