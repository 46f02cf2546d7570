/*
 * Drives each of the app's jobs through Robolectric. Most tests loop over the rows of games.tsv
 * and open that game's screen with a balance and review countdown seeded in the tokenCount
 * preferences. They then press buttons found by their label text and check the balls, the stored
 * and shown balance, toasts, logs or started intents. The ad, review and billing stubs answer at
 * once or on the main looper, so every press idles the looper afterwards. State passes between
 * steps through those preferences and Qonversion's static paid flag, which unpaid() clears after
 * each test.
 */
package com.brararel.lottousa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.qonversion.android.sdk.Qonversion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, run through the screens as the manifest and LotteryHelper join them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /** A screen as games.tsv gives it: spinner position, class and the ranges of its ball views. */
    record Game(int position, Class<? extends Activity> screen, String ranges) {
    }

    /**
     * Reads games.tsv from the test classpath root in file order. Each row holds the spinner
     * position, the class's simple name under the activities package, and the ball ranges as raw
     * text. A missing resource, a short row or a class that is not an Activity throws. Later
     * next-game lookups go by list index, so rows should run 0, 1, 2 and so on, with at least two
     * of them.
     */
    static List<Game> games() throws Exception {
        List<Game> games = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                JobsTest.class.getResourceAsStream("/games.tsv")))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Only lines starting with # are skipped; a blank line would reach parseInt and
                // throw.
                if (line.startsWith("#")) continue;
                String[] f = line.split("\t");
                games.add(new Game(Integer.parseInt(f[0]),
                        Class.forName("com.brararel.lottousa.activities." + f[1]).asSubclass(Activity.class), f[2]));
            }
        }
        return games;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests seed and read the balance under INT_KEY and the review countdown under
     * AD_REVIEW_KEY in this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer shadow throws on a data source it has no info for, so every
        // source is given a 500 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void unpaid() {
        // paid is static in the Qonversion stub, so it is cleared after each test to keep a paid
        // state from reaching later tests.
        Qonversion.setPaid(false);
    }

    /**
     * Seeds the balance and countdown before setup, so the screen reads them while starting;
     * open(screen, 1, 11) starts a screen with one token and a countdown of 11.
     */
    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, int tokens, int reviewCountdown) {
        prefs.edit().putInt("INT_KEY", tokens).putInt("AD_REVIEW_KEY", reviewCountdown).commit();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        // Runs work posted during setup, such as the onAdLoaded that the stub RewardedAd.load
        // posts, so an ad is loaded before the first press.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Depth-first search for the first Button whose text equals text exactly; gives null when no
     * view in the tree matches.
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

    private void press(Activity screen, int label) {
        Button button = button(screen.getWindow().getDecorView(), app.getString(label));
        assertNotNull(screen.getLocalClassName() + " has no button " + app.getString(label), button);
        // performClick is true only when a click listener ran, so a button with no handler fails
        // here.
        assertTrue(button.performClick());
        // Advances the paused main looper by 3 seconds of fake time, running posted and delayed
        // work due in that span, so toasts and balance updates land before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String tokens(int count) {
        return app.getString(R.string.token_string, count);
    }

    private static String balanceShown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.token_text)).getText().toString();
    }

    private static List<String> balls(Activity screen) {
        List<String> balls = new ArrayList<>();
        for (int i = 1; ; i++) {
            // getIdentifier gives 0 for an undefined name, so the walk stops at the first Ball
            // number that is undefined or not on this screen. Ball01 to Ball06 yield six texts; a
            // gap after Ball02 stops the walk at two.
            int id = screen.getResources().getIdentifier(String.format("Ball%02d", i), "id", screen.getPackageName());
            TextView ball = id == 0 ? null : screen.findViewById(id);
            if (ball == null) return balls;
            balls.add(ball.getText().toString());
        }
    }

    @Test
    public void startOpensTheLauncherScreenWithTheStoredBalance() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.brararel.lottousa.activities.MegaMillions", launch.getComponent().getClassName());
        prefs.edit().putInt("INT_KEY", 7).commit();
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(tokens(7), balanceShown(screen));
    }

    @Test
    public void choosingAGameStartsItsScreenAndTheCurrentOneStartsNone() throws Exception {
        List<Game> games = games();
        // games.tsv needs exactly one row per spinner entry, so no screen goes untested.
        assertEquals(app.getResources().getStringArray(R.array.lotto_choices).length, games.size());
        for (Game game : games) {
            Activity screen = open(game.screen(), 0, 11).get();
            Spinner spinner = screen.findViewById(R.id.spinner);
            String name = game.screen().getSimpleName();
            assertEquals(name + " preselects its own entry", game.position(), spinner.getSelectedItemPosition());
            // The listener is called directly with a null view, so the screens' handlers must not
            // use it; reselecting the entry already shown must start nothing.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, game.position(), game.position());
            assertNull(name + " started a screen for its own entry", shadowOf(screen).getNextStartedActivity());
            // The next row, wrapping round: with three rows, position 2 goes to games.get(0).
            Game other = games.get((game.position() + 1) % games.size());
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, other.position(), other.position());
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(name + " -> entry " + other.position(), other.screen().getName(), started.getComponent().getClassName());
            assertNotNull(other.screen() + " is in the manifest", app.getPackageManager().resolveActivity(started, 0));
        }
    }

    @Test
    public void playSpendsATokenAndDrawsTheGamesNumbersOrToastsWithNoTokens() throws Exception {
        for (Game game : games()) {
            String name = game.screen().getSimpleName();
            Activity screen = open(game.screen(), 1, 11).get();
            press(screen, R.string.play_button_string);
            List<String> balls = balls(screen);
            int view = 0;
            // Each space-separated group reads as count x low - high, with a trailing d for
            // distinct numbers. An example group 3x1-9d drops the d and splits into 3, 1 and 9, so
            // the next three balls must lie in 1..9 and differ. view carries on across groups, so
            // their counts add up to the total checked below.
            for (String group : game.ranges().split(" ")) {
                String[] g = group.replace("d", "").split("[x-]");
                int count = Integer.parseInt(g[0]), low = Integer.parseInt(g[1]), high = Integer.parseInt(g[2]);
                Set<Integer> drawn = new HashSet<>();
                for (int k = 0; k < count; k++, view++) {
                    assertTrue(name + " shows too few balls: " + balls, view < balls.size());
                    int number = Integer.parseInt(balls.get(view));
                    assertTrue(name + " ball " + (view + 1) + " = " + number + " not in " + group, low <= number && number <= high);
                    drawn.add(number);
                }
                if (group.endsWith("d")) assertEquals(name + " repeats a number in " + balls, count, drawn.size());
            }
            assertEquals(name + " shows more balls than its game: " + balls, view, balls.size());
            assertEquals(name, 0, prefs.getInt("INT_KEY", -1));
            assertEquals(name, tokens(0), balanceShown(screen));
            assertEquals(name + " counts the review countdown down", 10, prefs.getInt("AD_REVIEW_KEY", 0));

            press(screen, R.string.play_button_string);
            assertEquals(name, app.getString(R.string.toast_string), ShadowToast.getTextOfLatestToast());
            assertEquals(name + " drew with no tokens", balls, balls(screen));
            assertEquals(name, 0, prefs.getInt("INT_KEY", -1));
        }
    }

    @Test
    public void aWatchedRewardAdAddsTheScreensTokens() throws Exception {
        for (Game game : games()) {
            Activity screen = open(game.screen(), 5, 11).get();
            press(screen, R.string.reward_button_string);
            int balance = prefs.getInt("INT_KEY", 0);
            // The stub grants a reward of 1, but only a rise above the seeded 5 is checked, not
            // the amount the screen adds.
            assertTrue(game.screen().getSimpleName() + " gave no reward: " + balance, balance > 5);
            assertEquals(tokens(balance), balanceShown(screen));
        }
    }

    @Test
    public void buyingAnswersUnpaidUntilPaidThenAdds10And25() throws Exception {
        for (Game game : games()) {
            String name = game.screen().getSimpleName();
            Activity screen = open(game.screen(), 2, 11).get();
            Qonversion.setPaid(false);
            // Unpaid, the stub calls onError, and the screen must toast that error's description
            // and keep the 2 tokens.
            press(screen, R.string.buy_10_button_string);
            assertEquals(name, "The purchase of tokens_10 was not paid.", ShadowToast.getTextOfLatestToast());
            assertEquals(name, 2, prefs.getInt("INT_KEY", -1));
            Qonversion.setPaid(true);
            press(screen, R.string.buy_10_button_string);
            assertEquals(name, app.getString(R.string.bought_10_tokens), ShadowToast.getTextOfLatestToast());
            press(screen, R.string.buy_25_button_string);
            assertEquals(name, app.getString(R.string.bought_25_tokens), ShadowToast.getTextOfLatestToast());
            // 2 seeded + 10 + 25 = 37, so each paid pack must add its own size exactly once.
            assertEquals(name, 37, prefs.getInt("INT_KEY", -1));
            assertEquals(name, tokens(37), balanceShown(screen));
        }
    }

    @Test
    public void theReviewIsAskedForOnTheStartAfterTheCountdownFallsBelowZero() throws Exception {
        for (Game game : games()) {
            ShadowLog.clear();
            ActivityController<? extends Activity> controller = open(game.screen(), 1, 0);
            assertTrue(ShadowLog.getLogsForTag("ReviewManager").isEmpty());
            press(controller.get(), R.string.play_button_string);
            // Playing took the countdown from 0 to -1. The start run here through stop and restart
            // must then log exactly one review flow, which the stub ReviewManagerFactory writes
            // under the tag ReviewManager.
            controller.pause().stop().restart().resume();
            assertEquals(game.screen().getSimpleName(), 1, ShadowLog.getLogsForTag("ReviewManager").size());
        }
    }

    @Test
    public void shareStartsAChooserForTheStoreLinkLeavingMessagingAppsOut() throws Exception {
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Share";
        // Registers a fake plain-text share target, so the package manager has a messaging app to
        // find; the chooser must list exactly it as excluded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
        for (Game game : games()) {
            Activity screen = open(game.screen(), 0, 11).get();
            press(screen, R.string.share_button_string);
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            String name = game.screen().getSimpleName();
            assertEquals(name, Intent.ACTION_CHOOSER, chooser.getAction());
            // The typed extra getters exist only from API 33, so this test needs Robolectric
            // running at SDK 33 or later.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertTrue(name, send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                    .endsWith("details?id=com.brararel.lottousa"));
            assertEquals(name, List.of(new ComponentName("com.whatsapp", "com.whatsapp.Share")),
                    List.of(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ComponentName.class)));
        }
    }

    @Test
    public void theBalanceIsOneForAllScreens() throws Exception {
        List<Game> games = games();
        Activity first = open(games.get(0).screen(), 4, 11).get();
        press(first, R.string.reward_button_string);
        int balance = prefs.getInt("INT_KEY", 0);
        // Built without open(), so it shows the balance the reward left rather than a seeded one.
        Activity second = Robolectric.buildActivity(games.get(1).screen()).setup().get();
        assertEquals(tokens(balance), balanceShown(second));

        // A screen left in the back stack plays on what another screen left, not on its own old count.
        for (Game game : games) {
            ActivityController<? extends Activity> back = open(game.screen(), 3, 11);
            back.pause().stop();
            Game other = games.get((game.position() + 1) % games.size());
            // Built without open(), this screen plays from the stored 3 and leaves 2.
            press(Robolectric.buildActivity(other.screen()).setup().get(), R.string.play_button_string);
            // Restart and resume must reread the shared balance: the back screen shows 2, not its
            // old 3, and its own play then stores 1.
            back.restart().resume();
            String name = game.screen().getSimpleName();
            assertEquals(name, tokens(2), balanceShown(back.get()));
            press(back.get(), R.string.play_button_string);
            assertEquals(name, 1, prefs.getInt("INT_KEY", -1));
        }
    }
}
