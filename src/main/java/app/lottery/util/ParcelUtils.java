/*
 * Small standalone helpers: naming a work-request code, concatenating into a presized builder, and
 * reading a callback binder from a Parcel.
 */
package app.lottery.util;

import android.os.Parcel;

public final class ParcelUtils {

    public static String workRequestName(int workRequestField) {
        if (workRequestField == 1) {
            return "RUN_AS_NON_EXPEDITED_WORK_REQUEST";
        }
        // Any code other than 1 or 2 yields the four-letter string "null", not a null reference.
        return workRequestField == 2 ? "DROP_WORK_REQUEST" : "null";
    }

    public static String concatInt(int len, String base, int value) {
        return new StringBuilder(len)
                .append(base)
                .append(value)
                .toString();
    }

    public static String concatLong(int len, String prefix, long value, String suffix) {
        return new StringBuilder(len)
                .append(prefix)
                .append(value)
                .append(suffix)
                .toString();
    }

    public static w3.a_2 readCallback(Parcel parcel) {
        w3.a_2 callback = w3.a_2.a_3.a0(parcel.readStrongBinder());
        // The parcel is recycled after the read, so callers must not touch it again.
        parcel.recycle();
        return callback;
    }
}
