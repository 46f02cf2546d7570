/*
 * Puts text on a TextView, either formatted from an argument array or as a whole number.
 */
package app.text;

import android.widget.TextView;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sets the text of a view: a formatted string, or a drawn number.
 */
public final class TextFormatter {

    /**
     * Formats the first n arguments with format and sets the result on view; expression names
     * the format call in the null-check message.
     */
    public static void setFormattedText(Object[] args, int n, String format, String expression, TextView view) {
        // Only the first n arguments reach the format. If n is larger than args, the extra slots
        // are null, and a negative n throws.
        String text = String.format(format, Arrays.copyOf(args, n));
        Intrinsics.checkNotNullExpressionValue(text, expression);
        view.setText(text);
    }

    // Shows the number as plain decimal text, so 7 becomes "7".
    public static void setNumber(Number number, TextView view) {
        // intValue drops any fraction, so 7.9 shows as "7".
        view.setText(String.valueOf(number.intValue()));
    }
}
