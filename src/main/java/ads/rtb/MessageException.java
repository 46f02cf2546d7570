/*
 * Checked exception with a detail message; the message constructor passes the text to
 * TextChecks.requireNotEmpty after storing it.
 */
package ads.rtb;

import androidx.annotation.RecentlyNonNull;

import checks.TextChecks;

public class MessageException extends Exception {
    @Deprecated
    public MessageException() {
        super();
    }

    public MessageException(@RecentlyNonNull String message) {
        super(message);
        TextChecks.requireNotEmpty(message, "Detail message must not be empty");
    }
}
