/*
 * Drives the real app screen by screen from the command line: main packs its arguments into a
 * system property and runs the single start test through JUnit, and start reads them back as a
 * space-separated action list. start builds the launcher activity, applies each action by clicking
 * a button found by its label or calling the spinner listener, then lets the looper run and
 * follows any started activity by building it as the new current screen. After every action it
 * prints toasts, review logs and the screen state, and at the end it draws the window into a PNG.
 */
package com.brararel.lottousa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app outside the tests, with Robolectric as its Android host (see README): opens the
 * manifest's launcher screen, presses the buttons and picks the spinner entries given as arguments
 * (play, reward, buy10, buy25, share, pick=N), prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Buttons are found by their label text, so these resources must match the labels in the
     * current layout and locale.
     */
    private static final Map<String, Integer> BUTTONS = Map.of("play", R.string.play_button_string,
            "reward", R.string.reward_button_string, "buy10", R.string.buy_10_button_string,
            "buy25", R.string.buy_25_button_string, "share", R.string.share_button_string);

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("appstart.actions", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Depth-first search in child order; the first Button whose text equals the label wins, and
     * null means none in this tree.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = button(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(Activity screen) {
        Spinner spinner = screen.findViewById(R.id.spinner);
        List<String> balls = new ArrayList<>();
        // Walks Ball01, Ball02 and so on until the id does not exist or this layout lacks it; e.g.
        // a five-ball screen stops at Ball06 even if another layout defines it.
        for (int i = 1, id; (id = screen.getResources().getIdentifier(String.format("Ball%02d", i), "id",
                screen.getPackageName())) != 0 && screen.findViewById(id) != null; i++) {
            balls.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        System.out.println("game:    " + spinner.getSelectedItem() + " (" + screen.getClass().getSimpleName() + ")");
        System.out.println("balance: " + ((TextView) screen.findViewById(R.id.token_text)).getText());
        System.out.println("balls:   " + balls);
    }

    @Test
    public void start() throws Exception {
        // Every media source gets a 500 ms length and no preparation delay, so the shadow player
        // can create and start a screen's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(screen);
        for (String action : System.getProperty("appstart.actions").split(" ")) {
            // With no arguments the joined string is empty and split yields one empty entry, which
            // is skipped.
            if (action.isEmpty()) continue;
            System.out.println("> " + action);
            if (action.startsWith("pick=")) {
                int position = Integer.parseInt(action.substring(5));
                Spinner spinner = screen.findViewById(R.id.spinner);
                // Calls the listener directly with the position also as row id, as a spinner
                // listener would receive it.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
            } else {
                button(screen.getWindow().getDecorView(), app.getString(BUTTONS.get(action))).performClick();
            }
            // Three seconds of looper time let delayed posts finish, such as WashingtonHit5's
            // boards of up to 1600 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                // An intent without a component, like a share chooser, is printed by its action
                // and leaves the current screen in place.
                System.out.println("started: " + (started.getComponent() == null
                        ? started.getAction() : started.getComponent().getShortClassName()));
                if (started.getComponent() != null) {
                    screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
            // Resetting toasts and logs keeps the next action's output to what that action caused.
            ShadowToast.reset();
            ShadowLog.getLogsForTag("ReviewManager").forEach(log -> System.out.println("review:  " + log.msg));
            ShadowLog.clear();
            show(screen);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the stream throws; PNG is lossless, so the
        // quality 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }
}
