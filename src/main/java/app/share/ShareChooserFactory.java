/*
 * Builds a share chooser that hides the listed packages. It asks the PackageManager which
 * activities answer the intent and names each matching one as an excluded component.
 */
package app.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the chooser for the share intent.
 */
public final class ShareChooserFactory {

    /**
     * Returns a chooser for intent under title that leaves out every app whose package is listed:
     * the activities that answer intent in those packages are handed to the chooser as excluded.
     */
    public static Intent createChooser(PackageManager packageManager, Intent intent, CharSequence title,
                                       List<String> packages) {
        List<ComponentName> excluded = new ArrayList<>();
        // Flags 0 asks for every matching activity without filters.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            ActivityInfo activity = info.activityInfo;
            // The match is an exact string compare on the package name. One listed package can
            // exclude several activities.
            if (packages.contains(activity.packageName)) {
                excluded.add(new ComponentName(activity.packageName, activity.name));
            }
        }
        Intent chooser = Intent.createChooser(intent, title);
        // An empty list still sets the extra, as an empty array, so no app is hidden.
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        return chooser;
    }
}
