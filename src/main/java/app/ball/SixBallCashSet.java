/*
 * Holds six ball TextViews and a delay. On scheduleDraws it makes two separate draws, five numbers
 * with bounds 1 and 60 and one with bounds 1 and 4. It posts each draw in its own task,
 * ValueTextTaskB and ValueTextTaskC, both with argument 2 and the same delayMillis, on the calling
 * thread's Handler. equals, hashCode, toString and copy cover all six views and the delay as one
 * value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class SixBallCashSet {
	public final TextView ball1;
	public final TextView ball2;
	public final TextView ball3;
	public final TextView ball4;
	public final TextView ball5;
	public final TextView ball6;
	public final long delayMillis;

	public SixBallCashSet(TextView ball1, TextView ball2, TextView ball3, TextView ball4, TextView ball5, TextView ball6, long delayMillis) {
		this.ball1 = ball1;
		this.ball2 = ball2;
		this.ball3 = ball3;
		this.ball4 = ball4;
		this.ball5 = ball5;
		this.ball6 = ball6;
		this.delayMillis = delayMillis;
	}

	// Views whose bit is set in mask come from original, the others stay null; the view parameters are not used
	public static SixBallCashSet copy(SixBallCashSet original, TextView b1, TextView b2, TextView b3, TextView b4, TextView b5, TextView b6, long delay, int mask) {
		TextView nb1 = (mask & 1) != 0 ? original.ball1 : null;
		TextView nb2 = (mask & 2) != 0 ? original.ball2 : null;
		TextView nb3 = (mask & 4) != 0 ? original.ball3 : null;
		TextView nb4 = (mask & 8) != 0 ? original.ball4 : null;
		TextView nb5 = (mask & 16) != 0 ? original.ball5 : null;
		TextView nb6 = (mask & 32) != 0 ? original.ball6 : null;
		// With six views the delay moves to bit 64; mask 63 keeps every view and takes the delay
		// argument, while mask 127 keeps everything.
		long ndelay = (mask & 64) != 0 ? original.delayMillis : delay;

		// Throws on the first null view, so copy returns only if all six view bits are set and the
		// original's views are non-null.
		Intrinsics.checkNotNullParameter(nb1, "Ball01");
		Intrinsics.checkNotNullParameter(nb2, "Ball02");
		Intrinsics.checkNotNullParameter(nb3, "Ball03");

		Intrinsics.checkNotNullParameter(nb4, "Ball04");
		Intrinsics.checkNotNullParameter(nb5, "Ball05");
		Intrinsics.checkNotNullParameter(nb6, "Ball06");
		return new SixBallCashSet(nb1, nb2, nb3, nb4, nb5, nb6, ndelay);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SixBallCashSet)) return false;
		SixBallCashSet other = (SixBallCashSet) o;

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
		// The result is h1·31⁶ + h2·31⁵ + … + h6·31 plus the delay folded to 32 bits, with int
		// overflow wrapping silently.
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
		return LabelFormatter.finish(new StringBuilder("BallCash4Life(Ball01=").append(ball1)
				.append(", Ball02=").append(ball2)
				.append(", Ball03=").append(ball3)
				.append(", Ball04=").append(ball4)
				.append(", Ball05=").append(ball5)
				.append(", Ball06=").append(ball6)
				.append(", time="), delayMillis, ')');
	}

	
	public final void scheduleDraws() {
		List randomList1 = RandomNumbers.randomNumbers(1, 60, 5);
		// Both draws happen in this one call and the two tasks are queued separately, each holding
		// its own list; with equal delays the first is posted first.
		new Handler().postDelayed(new ValueTextTaskB(this, randomList1, 2), delayMillis);
		
		List randomList2 = RandomNumbers.randomNumbers(1, 4, 1);
		new Handler().postDelayed(new ValueTextTaskC(this, randomList2, 2), delayMillis);
	}

}
