/*
 * Finishes a label by appending a number and a closing character.
 */
package app.text;

/**
 * Ends the labels that the ball holders' toString builds.
 */
public final class LabelFormatter {

    // Appends the value and the closing character and returns the whole text.
    public static String finish(StringBuilder builder, long value, char closing) {
        // The builder changes too. For example, "n=" with 5 and ')' gives "n=5)".
        return builder.append(value).append(closing).toString();
    }
}
