/*
 * Decides whether an activity counts as being in multi-window mode, based on two Boolean settings
 * read through eo.d.c.a. If the first is off, the answer is false. If the second is on, the
 * platform's isInMultiWindowMode decides; otherwise the result comes from measured sizes.
 */
package app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.crypto.as;
import app.crypto.do_;
import app.crypto.eo;

@TargetApi(24)
public class ApiLevel24Helper extends ApiLevel21Helper {
    @Override // app.webview.ApiLevelHelper
    public final boolean isInMultiWindow(Activity activity, Configuration configuration) {
        if (!eo.d.c.a(as.W2).booleanValue()) {
            return false;
        }
        if (eo.d.c.a(as.Y2).booleanValue()) {
            return activity.isInMultiWindowMode();
        }
        // Compare the configuration's size with the real display size, allowing a density-scaled tolerance
        int screenHeightPx = do_.f.a.d(activity.getResources().getDisplayMetrics(), configuration.screenHeightDp);
        int screenWidthPx = do_.f.a.d(activity.getResources().getDisplayMetrics(), configuration.screenWidthDp);
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService("window");
        DisplayMetrics metrics = v2.r_2.B.c.getDisplayMetrics(windowManager);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // getIdentifier returns 0 when no such resource exists, which leaves the status bar height
        // at 0.
        int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (identifier > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(identifier);
        }
        // Adding 0.5 before rounding turns density 2.625 into 3.125, which rounds to 3, so a
        // setting of N gives a tolerance of 3N pixels.
        long round = Math.round(activity.getResources().getDisplayMetrics().density + 0.5d);
        int tolerance = eo.d.c.a(as.U2).intValue() * (int) round;
        // The status bar is added back to the configuration height; the result is false only when
        // both height and width fit within the tolerance.
        if (Math.abs(heightPixels - (screenHeightPx + statusBarHeight)) <= tolerance && Math.abs(widthPixels - screenWidthPx) <= tolerance) {
            return false;
        }
        return true;
    }
}
