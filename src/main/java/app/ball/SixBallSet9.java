/*
 * Holds six ball TextViews and a delay. scheduleDraws draws one number with bounds 0 and 9 for
 * each of six slots and posts each in a separate Runnable, all with the same delayMillis, on the
 * calling thread's Handler. Of those Runnables, BallTextTask with kind 1 casts its target back to
 * SixBallSet9 and sets ball3 to its number. copy, equals, hashCode and toString treat the six
 * views and the delay as one value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallSet9 {
	public final TextView ball1;
	public final TextView ball2;
	public final TextView ball3;
	public final TextView ball4;
	public final TextView ball5;
	public final TextView ball6;
	public final long delayMillis;

	public SixBallSet9(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, long delayMillis) {
		this.ball1 = ball1;
		this.ball2 = ball2;
		this.ball3 = ball3;
		this.ball4 = ball4;
		this.ball5 = ball5;
		this.ball6 = ball6;
		this.delayMillis = delayMillis;
	}

	// Views whose bit is set in mask come from original, the others stay null; the view parameters are not used
	public static SixBallSet9 copy(SixBallSet9 original, TextView b1, TextView b2, TextView b3, TextView b4, TextView b5, TextView b6, long delay, int mask) {
		TextView nb1 = (mask & 1) != 0 ? original.ball1 : null;
		TextView nb2 = (mask & 2) != 0 ? original.ball2 : null;
		TextView nb3 = (mask & 4) != 0 ? original.ball3 : null;
		TextView nb4 = (mask & 8) != 0 ? original.ball4 : null;
		TextView nb5 = (mask & 16) != 0 ? original.ball5 : null;
		TextView nb6 = (mask & 32) != 0 ? original.ball6 : null;
		// Bit 64 selects the original delay, and bits 1 to 32 select the six views in field order.
		long ndelay = (mask & 64) != 0 ? original.delayMillis : delay;

		// Any null here throws, so only a mask with all six view bits set, such as 63 or 127, can
		// return a copy.
		Intrinsics.checkNotNullParameter(nb1, "Ball01");
		Intrinsics.checkNotNullParameter(nb2, "Ball02");
		Intrinsics.checkNotNullParameter(nb3, "Ball03");

		Intrinsics.checkNotNullParameter(nb4, "Ball04");
		Intrinsics.checkNotNullParameter(nb5, "Ball05");
		Intrinsics.checkNotNullParameter(nb6, "Ball06");
		return new SixBallSet9(nb1, nb2, nb3, nb4, nb5, nb6, ndelay);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SixBallSet9)) return false;
		SixBallSet9 other = (SixBallSet9) o;

		if (!Intrinsics.areEqual(ball1, other.ball1)) return false;
		if (!Intrinsics.areEqual(ball2, other.ball2)) return false;
		if (!Intrinsics.areEqual(ball3, other.ball3)) return false;
		if (!Intrinsics.areEqual(ball4, other.ball4)) return false;
		if (!Intrinsics.areEqual(ball5, other.ball5)) return false;
		if (!Intrinsics.areEqual(ball6, other.ball6)) return false;
		return delayMillis == other.delayMillis;
	}

	@Override
	public int hashCode() {
		int result = ball1.hashCode() * 31;
		result = (result + ball2.hashCode()) * 31;
		result = (result + ball3.hashCode()) * 31;
		result = (result + ball4.hashCode()) * 31;
		result = (result + ball5.hashCode()) * 31;
		result = (result + ball6.hashCode()) * 31;
		return result + (int) (delayMillis ^ delayMillis >>> 32);
	}

	@Override
	public String toString() {
		return LabelFormatter.finish(new StringBuilder("Ball6sep(Ball01=").append(ball1)
				.append(", Ball02=").append(ball2)
				.append(", Ball03=").append(ball3)
				.append(", Ball04=").append(ball4)
				.append(", Ball05=").append(ball5)
				.append(", Ball06=").append(ball6)
				.append(", time="), delayMillis, ')');
	}

	
	public final void scheduleDraws() {
		// Six independent one-element draws are made rather than one six-element draw, and each
		// list goes to a different Runnable.
		List randomList1 = RandomNumbers.randomNumbers(0, 9, 1);
		new Handler().postDelayed(new BallTextTaskE(this, randomList1, 2), delayMillis);

		List randomList2 = RandomNumbers.randomNumbers(0, 9, 1);
		new Handler().postDelayed(new BallTextTaskC(this, randomList2, 1), delayMillis);

		List randomList3 = RandomNumbers.randomNumbers(0, 9, 1);
		// Kind 1 sends BallTextTask to its non-zero branch, which writes randomList3's only
		// element into ball3, so [4] shows "4".
		new Handler().postDelayed(new BallTextTask(this, randomList3, 1), delayMillis);

		List randomList4 = RandomNumbers.randomNumbers(0, 9, 1);
		// Every post uses the same delayMillis, so all six tasks come due at about the same time,
		// each timed from the moment it was posted.
		new Handler().postDelayed(new FourBallTextUpdater(this, randomList4, 1), delayMillis);

		List randomList5 = RandomNumbers.randomNumbers(0, 9, 1);
		new Handler().postDelayed(new BallIndexUpdater(this, randomList5, 1), delayMillis);

		List randomList6 = RandomNumbers.randomNumbers(0, 9, 1);
		new Handler().postDelayed(new ValueTextTaskA(this, randomList6, 2), delayMillis);
	}

}
