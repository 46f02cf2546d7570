package app.review;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    @Test
    public void showLaunchesTheReviewFlow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ReviewPrompt(activity).show();
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").stream()
                .anyMatch(log -> log.msg.startsWith("review flow launched")));
    }
}
