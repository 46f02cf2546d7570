/*
 * When run, builds and shows an alert dialog from stored text, titled Error or Info. Neutral mode
 * gives a single Dismiss button; otherwise there are Learn More and Dismiss buttons.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Context;

public final class ErrorAlertRunnable implements Runnable {
    public final Context context;
    public final String message;
    public final boolean isError;
    public final boolean isNeutral;

    public ErrorAlertRunnable(Context context, String msg, boolean isErr, boolean isNeu) {
        this.context = context;
        this.message = msg;
        this.isError = isErr;
        this.isNeutral = isNeu;
    }

    @Override
    public void run() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(isError ? "Error" : "Info");
        if (isNeutral) {
            builder.setNeutralButton("Dismiss", null);
        } else {
            builder.setPositiveButton("Learn More", new LearnMoreClickListener(this));
            builder.setNegativeButton("Dismiss", null);
        }
        // show() must run on the main thread, with a context able to host a window, such as an
        // Activity.
        builder.create().show();
    }
}
