/*
 * Holds eleven TextView references and a delay in milliseconds as an immutable value with
 * field-by-field equality, hashing and a labeled string form. scheduleUpdate draws a list from
 * RandomNumbers at once and posts a BallSet11Updater to the calling thread's looper. When the
 * delay ends, that updater writes one list entry into each of the eleven views through
 * TextFormatter. The views are shared by reference between this object and the posted task, so the
 * write lands on the views themselves, whatever they show at that moment.
 */
package app.ball;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.text.LabelFormatter;
import app.lottery.util.RandomNumbers;

public final class BallSet11 {
    public final TextView ball01;
    public final TextView ball02;
    public final TextView ball03;
    public final TextView ball04;
    public final TextView ball05;
    public final TextView ball06;
    public final TextView ball07;
    public final TextView ball08;
    public final TextView ball09;
    public final TextView ball10;
    public final TextView ball11;
    /**
     * Delay in milliseconds that scheduleUpdate passes to Handler.postDelayed. hashCode folds both
     * 32-bit halves of it into the result.
     */
    public final long time;

    /**
     * Stores the arguments as given, with no null check. hashCode dereferences every view, so
     * callers must pass non-null views.
     */
    public BallSet11(TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, TextView ball07, TextView ball08, TextView ball09, TextView ball10, TextView ball11, long time) {
        this.ball01 = ball01;
        this.ball02 = ball02;
        this.ball03 = ball03;
        this.ball04 = ball04;
        this.ball05 = ball05;
        this.ball06 = ball06;
        this.ball07 = ball07;
        this.ball08 = ball08;
        this.ball09 = ball09;
        this.ball10 = ball10;
        this.ball11 = ball11;
        this.time = time;
    }

    // The view arguments are not read: a view whose bit is clear in the mask is taken as null and fails the check.
    public static BallSet11 copy$default(BallSet11 ballSet11, TextView ball01, TextView ball02, TextView ball03, TextView ball04, TextView ball05, TextView ball06, TextView ball07, TextView ball08, TextView ball09, TextView ball10, TextView ball11, long time, int mask) {
        // Bit 0 (value 1) selects the stored ball01, and so on up to bit 10 (value 1024) for
        // ball11. A mask of 2047 sets bits 0 through 10 and keeps all eleven stored views.
        TextView newBall01 = (mask & 1) != 0 ? ballSet11.ball01 : null;
        TextView newBall02 = (mask & 2) != 0 ? ballSet11.ball02 : null;
        TextView newBall03 = (mask & 4) != 0 ? ballSet11.ball03 : null;
        TextView newBall04 = (mask & 8) != 0 ? ballSet11.ball04 : null;
        TextView newBall05 = (mask & 16) != 0 ? ballSet11.ball05 : null;
        TextView newBall06 = (mask & 32) != 0 ? ballSet11.ball06 : null;
        TextView newBall07 = (mask & 64) != 0 ? ballSet11.ball07 : null;
        TextView newBall08 = (mask & 128) != 0 ? ballSet11.ball08 : null;
        TextView newBall09 = (mask & 256) != 0 ? ballSet11.ball09 : null;
        TextView newBall10 = (mask & 512) != 0 ? ballSet11.ball10 : null;
        TextView newBall11 = (mask & 1024) != 0 ? ballSet11.ball11 : null;
        // Bit 11 (value 2048) keeps the stored time, and a clear bit takes the time argument
        // instead. Mask 2047 copies the views with a new delay, and mask 4095 returns a copy equal
        // to the original.
        long newTime = (mask & 2048) != 0 ? ballSet11.time : time;
        // The checks run in order from ball01 to ball11 and throw at the first null, before any
        // object is built.
        Intrinsics.checkNotNullParameter(newBall01, "Ball01");
        Intrinsics.checkNotNullParameter(newBall02, "Ball02");
        Intrinsics.checkNotNullParameter(newBall03, "Ball03");
        Intrinsics.checkNotNullParameter(newBall04, "Ball04");
        Intrinsics.checkNotNullParameter(newBall05, "Ball05");
        Intrinsics.checkNotNullParameter(newBall06, "Ball06");
        Intrinsics.checkNotNullParameter(newBall07, "Ball07");
        Intrinsics.checkNotNullParameter(newBall08, "Ball08");
        Intrinsics.checkNotNullParameter(newBall09, "Ball09");
        Intrinsics.checkNotNullParameter(newBall10, "Ball10");
        Intrinsics.checkNotNullParameter(newBall11, "Ball11");
        return new BallSet11(newBall01, newBall02, newBall03, newBall04, newBall05, newBall06, newBall07, newBall08, newBall09, newBall10, newBall11, newTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null and every other class, so a BallSet11 never equals another
        // ball-set type, even one with the same views and time.
        if (!(o instanceof BallSet11)) {
            return false;
        }
        BallSet11 ballSet11 = (BallSet11) o;
        // Fields are compared in declaration order with the null-safe Intrinsics.areEqual, and the
        // method returns false at the first mismatch. The primitive time is compared last with ==.
        if (!Intrinsics.areEqual(this.ball01, ballSet11.ball01)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball02, ballSet11.ball02)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball03, ballSet11.ball03)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball04, ballSet11.ball04)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball05, ballSet11.ball05)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball06, ballSet11.ball06)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball07, ballSet11.ball07)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball08, ballSet11.ball08)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball09, ballSet11.ball09)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball10, ballSet11.ball10)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ball11, ballSet11.ball11)) {
            return false;
        }
        return this.time == ballSet11.time;
    }

    /**
     * With view hashes h1 to h11 the result is h1*31^11 + h2*31^10 + ... + h11*31 + the folded
     * time, wrapping on int overflow. Every view is dereferenced, so a null view throws here.
     */
    public int hashCode() {
        int hash = this.ball01.hashCode() * 31;
        hash = (hash + this.ball02.hashCode()) * 31;
        hash = (hash + this.ball03.hashCode()) * 31;
        hash = (hash + this.ball04.hashCode()) * 31;
        hash = (hash + this.ball05.hashCode()) * 31;
        hash = (hash + this.ball06.hashCode()) * 31;
        hash = (hash + this.ball07.hashCode()) * 31;
        hash = (hash + this.ball08.hashCode()) * 31;
        hash = (hash + this.ball09.hashCode()) * 31;
        hash = (hash + this.ball10.hashCode()) * 31;
        hash = (hash + this.ball11.hashCode()) * 31;
        long timeValue = this.time;
        // Folds the long to an int by XOR of its high and low halves. For a time of 1000 the high
        // half is 0, so 1000 is added unchanged.
        return hash + ((int) (timeValue ^ (timeValue >>> 32)));
    }

    public String toString() {
        // Each view is appended through its own toString after its label. LabelFormatter.finish
        // then receives the builder, the time and the closing ')', and its result is returned.
        StringBuilder sb = new StringBuilder("Ball11f22(Ball01=");
        sb.append(this.ball01);
        sb.append(", Ball02=");
        sb.append(this.ball02);
        sb.append(", Ball03=");
        sb.append(this.ball03);
        sb.append(", Ball04=");
        sb.append(this.ball04);
        sb.append(", Ball05=");
        sb.append(this.ball05);
        sb.append(", Ball06=");
        sb.append(this.ball06);
        sb.append(", Ball07=");
        sb.append(this.ball07);
        sb.append(", Ball08=");
        sb.append(this.ball08);
        sb.append(", Ball09=");
        sb.append(this.ball09);
        sb.append(", Ball10=");
        sb.append(this.ball10);
        sb.append(", Ball11=");
        sb.append(this.ball11);
        sb.append(", time=");
        return LabelFormatter.finish(sb, this.time, ')');
    }

    /**
     * Each call posts its own task, so calling this twice schedules two separate updates of the
     * same views. new Handler() binds to the calling thread's Looper and throws on a thread
     * without one.
     */
    public final void scheduleUpdate() {
        // The list is drawn here, when scheduling happens, so the values are fixed before the
        // delay starts. BallSet11Updater reads indices 0 to 10, so the list returned for (1, 22,
        // 11) must hold at least eleven numbers.
        new Handler().postDelayed(new BallSet11Updater(this, RandomNumbers.randomNumbers(1, 22, 11)), this.time);
    }
}
