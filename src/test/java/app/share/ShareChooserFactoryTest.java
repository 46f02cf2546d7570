package app.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserFactoryTest {

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        return info;
    }

    @Test
    public void chooserOffersTheLinkAndLeavesTheListedAppsOut() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=x");
        shadowOf(packageManager).addResolveInfoForIntent(send, app("com.whatsapp"));
        shadowOf(packageManager).addResolveInfoForIntent(send, app("com.example.notes"));

        Intent chooser = ShareChooserFactory.createChooser(packageManager, send, "Share",
                Arrays.asList("com.whatsapp", "org.telegram.messenger"));

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), target.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new ComponentName[]{new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")},
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ComponentName.class));
    }
}
