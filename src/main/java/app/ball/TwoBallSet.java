/*
 * Holds two ball TextViews and a delay. scheduleDraws draws six numbers with bounds 1 and 26 and
 * posts a TwoBallUpdater that, after delayMillis, passes the first two to TextFormatter.setNumber
 * for ball1 and ball2. equals, hashCode and copy treat the two views and the delay as one value.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class TwoBallSet {
	public final TextView ball1;
	public final TextView ball2;
	public final long delayMillis;

	public TwoBallSet(TextView ball1, TextView ball2, long delayMillis) {
		this.ball1 = ball1;
		this.ball2 = ball2;
		this.delayMillis = delayMillis;
	}

	// Views whose bit is set in mask come from original, the others stay null; the view parameters are not used
	public static TwoBallSet copy(TwoBallSet original, TextView b1, TextView b2, long delay, int mask) {
		TextView nb1 = (mask & 1) != 0 ? original.ball1 : null;
		TextView nb2 = (mask & 2) != 0 ? original.ball2 : null;
		// Bit 4 keeps the original delay; copy throws unless bits 1 and 2 are set and those views
		// are non-null.
		long ndelay = (mask & 4) != 0 ? original.delayMillis : delay;

		Intrinsics.checkNotNullParameter(nb1, "Ball01");
		Intrinsics.checkNotNullParameter(nb2, "Ball02");
		return new TwoBallSet(nb1, nb2, ndelay);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TwoBallSet)) return false;
		TwoBallSet other = (TwoBallSet) o;

		if (!Intrinsics.areEqual(ball1, other.ball1)) return false;
		if (!Intrinsics.areEqual(ball2, other.ball2)) return false;
		return delayMillis == other.delayMillis;
	}

	@Override
	public int hashCode() {
		// Gives h1·31² + h2·31 plus the delay folded to 32 bits; a zero delay adds nothing.
		int result = ball1.hashCode() * 31;
		result = (result + ball2.hashCode()) * 31;
		return result + (int) (delayMillis ^ delayMillis >>> 32);
	}

	@Override
	public String toString() {
		return LabelFormatter.finish(new StringBuilder("Ball2By2(Ball01=").append(ball1)
				.append(", Ball02=").append(ball2)
				.append(", time="), delayMillis, ')');
	}

	
	public final void scheduleDraws() {
		List randomList = RandomNumbers.randomNumbers(1, 26, 6);
		new Handler().postDelayed(new TwoBallUpdater(this, randomList), delayMillis);
	}

}
