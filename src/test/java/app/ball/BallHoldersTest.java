/*
 * Drives every ball-holder class from plain JUnit tests on Robolectric's main looper, whose clock
 * the tests advance by hand. A lambda adapts each holder's own scheduling method to one interface.
 * The shared helper clears fresh TextViews, schedules the holder, advances time to one millisecond
 * short of the delay and then to the delay, and parses each view's text to check its range and,
 * for lotto holders, that no main number repeats. Three thin wrappers fix the range rules for
 * digit, lotto and bonus games. Two more tests check that copies keep their views and use their
 * new delay, and how copy$default picks views by mask bit.
 */
package app.ball;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brararel.lottousa.activities.BallHolderCopiesKt;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each holder draws when scheduled and shows the numbers on its own views once its delay has
 * passed on the looper. Every holder is played many times, so a wrong range shows up.
 */
@RunWith(RobolectricTestRunner.class)
public class BallHoldersTest {
    /**
     * Repeating each draw makes an out-of-range or repeated number likely to show up in at least
     * one round, since one draw can land inside the range by chance.
     */
    private static final int ROUNDS = 40;

    /**
     * Lets one helper call holders whose scheduling methods have different names (scheduleUpdates,
     * scheduleReveal, scheduleDraws and others) and take any number of views.
     */
    private interface Holder {
        void schedule(TextView[] v);
    }

    /**
     * Builds n independent TextViews on the Robolectric application context; a new TextView holds
     * empty text, which the copy test relies on before its delay passes.
     */
    private static TextView[] views(int n) {
        TextView[] v = new TextView[n];
        for (int i = 0; i < n; i++) {
            v[i] = new TextView(RuntimeEnvironment.getApplication());
        }
        return v;
    }

    /**
     * Plays the holder (delay 50 ms) ROUNDS times. Its views stay empty until the delay has
     * passed, then show numbers from..to; with bonusTo > 0 the last view is a separate 1..bonusTo
     * draw. Main numbers must be distinct where one list is drawn.
     */
    private static void assertDraws(int n, Holder holder, int from, int to, boolean distinct, int bonusTo) {
        // The same views are reused for all rounds, so each round must start from a known state.
        TextView[] v = views(n);
        for (int round = 0; round < ROUNDS; round++) {
            for (TextView view : v) {
                // Clearing first means a round that writes nothing leaves "" behind, and
                // Integer.parseInt then throws NumberFormatException, so stale numbers from the
                // last round cannot pass the checks.
                view.setText("");
            }
            holder.schedule(v);
            // At 49 ms the task must still be pending; only the first view is checked here.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(49));
            assertEquals("", v[0].getText().toString());
            // The extra millisecond reaches exactly 50 ms, so the task runs at its delay and not
            // later.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            Set<Integer> main = new HashSet<>();
            // With a bonus, the last view is held out of the main count: for n = 6 and bonusTo =
            // 26, views 0 to 4 are checked against from..to and view 5 against 1..26.
            int mainCount = bonusTo > 0 ? n - 1 : n;
            for (int i = 0; i < n; i++) {
                int number = Integer.parseInt(v[i].getText().toString());
                // Example with from = 1, to = 69, bonusTo = 26 and i = 5 (not below mainCount 5):
                // bottom is 1 and top is 26.
                int top = i < mainCount ? to : bonusTo;
                int bottom = i < mainCount ? from : 1;
                assertTrue("ball " + (i + 1) + " = " + number, number >= bottom && number <= top);
                if (i < mainCount) {
                    // The bonus is never added to the set, so it may equal a main number without
                    // failing the distinct check.
                    main.add(number);
                }
            }
            if (distinct) {
                // A HashSet collapses duplicates, so any repeated main number makes its size
                // smaller than mainCount.
                assertEquals(mainCount, main.size());
            }
        }
    }

    /**
     * Digit games allow 0..9 with repeats and no bonus.
     */
    private static void assertDigits(int n, Holder holder) {
        assertDraws(n, holder, 0, 9, false, 0);
    }

    /**
     * Lotto games draw from 1..to with no repeats and no bonus view.
     */
    private static void assertLotto(int n, Holder holder, int to) {
        assertDraws(n, holder, 1, to, true, 0);
    }

    /**
     * The main numbers stay distinct within 1..to, while the last view is checked only against
     * 1..bonusTo.
     */
    private static void assertLottoWithBonus(int n, Holder holder, int to, int bonusTo) {
        assertDraws(n, holder, 1, to, true, bonusTo);
    }

    @Test
    public void digitGamesShowOneDigitPerBall() {
        // Each lambda builds a new holder per round with a 50 ms delay, matching the timings
        // assertDraws waits for.
        assertDigits(2, v -> new TwoBallDisplay(v[0], v[1], 50).scheduleBallUpdates());
        assertDigits(3, v -> new BallSet3Sep(v[0], v[1], v[2], 50).scheduleUpdates());
        assertDigits(4, v -> new BallSet4(v[0], v[1], v[2], v[3], 50).scheduleUpdate());
        assertDigits(5, v -> new BallSet5Sep(v[0], v[1], v[2], v[3], v[4], 50).scheduleUpdates());
        assertDigits(6, v -> new SixBallSet9(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleDraws());
    }

    @Test
    public void lottoGamesShowDistinctNumbersOfTheirRange() {
        // The last argument is the top of each holder's main range, so the check covers 1..26
        // here.
        assertLotto(2, v -> new TwoBallSet(v[0], v[1], 50).scheduleDraws(), 26);
        assertLotto(4, v -> new BallRevealA(v[0], v[1], v[2], v[3], 50).scheduleReveal(), 24);
        assertLotto(4, v -> new BallRevealB(v[0], v[1], v[2], v[3], 50).scheduleReveal(), 28);
        assertLotto(4, v -> new FourBallViews(v[0], v[1], v[2], v[3], 50).scheduleReveal(), 35);
        assertLotto(4, v -> new FourBallPanel(v[0], v[1], v[2], v[3], 50).scheduleUpdates(), 77);
        assertLotto(5, v -> new BallReveal5A(v[0], v[1], v[2], v[3], v[4], 50).scheduleReveal(), 35);
        assertLotto(5, v -> new BallReveal5B(v[0], v[1], v[2], v[3], v[4], 50).scheduleReveal(), 36);
        assertLotto(5, v -> new FiveBallViews(v[0], v[1], v[2], v[3], v[4], 50).scheduleReveal(), 37);
        // FiveBallSet30 posts BoardUpdateTask kind 2, the branch that writes it.
        assertLotto(5, v -> new FiveBallSet30(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraws(), 30);
        assertLotto(5, v -> new FiveBallSet31(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraws(), 31);
        assertLotto(5, v -> new FiveBallSet43(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraws(), 43);
        assertLotto(5, v -> new FiveBallSet45(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraws(), 45);
        assertLotto(5, v -> new FiveBallDelayedPanel(v[0], v[1], v[2], v[3], v[4], 50).scheduleUpdates(), 39);
        assertLotto(5, v -> new FiveBallTimedPanel(v[0], v[1], v[2], v[3], v[4], 50).scheduleUpdates(), 38);
        assertLotto(5, v -> new Lotto532Balls(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraw(), 32);
        assertLotto(5, v -> new Lotto547Balls(v[0], v[1], v[2], v[3], v[4], 50).scheduleDraw(), 47);
        assertLotto(5, v -> new LotteryBoard5Alt(v[0], v[1], v[2], v[3], v[4], 50).scheduleBalls(), 42);
        assertLotto(5, v -> new BallSet5Draw34(v[0], v[1], v[2], v[3], v[4], 50).scheduleUpdates(), 34);
        assertLotto(6, v -> new BallReveal6A(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleReveal(), 35);
        // BallReveal6B is the owner of BallTextRunnable's second branch.
        assertLotto(6, v -> new BallReveal6B(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleReveal(), 39);
        assertLotto(6, v -> new SixBallViewsA(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleReveal(), 40);
        assertLotto(6, v -> new SixBallViewsB(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleReveal(), 42);
        assertLotto(6, v -> new SixBallViewsC(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleReveal(), 43);
        assertLotto(6, v -> new SixBallPanel(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdates(), 44);
        assertLotto(6, v -> new SixBallTimedPanel(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdates(), 46);
        assertLotto(6, v -> new SixBallDelayedPanel(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleDraws(), 47);
        assertLotto(6, v -> new SixBallSnapshot(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdate(), 48);
        assertLotto(6, v -> new SixBallSnapshotC(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdate(), 49);
        assertLotto(6, v -> new BallSet6(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdate(), 52);
        // BallSet6Alt is written by BallTextTaskMix's third branch.
        assertLotto(6, v -> new BallSet6Alt(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdate(), 53);
        assertLotto(6, v -> new BallSet6Draw25(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdates(), 25);
        assertLotto(6, v -> new LotteryBoard6(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBalls(), 54);
        assertLotto(6, v -> new LotteryBoard6Alt(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBalls(), 59);
        assertLotto(8, v -> new LuckyLinesBalls(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], 50).scheduleDraws(), 32);
        assertLotto(10, v -> new TenBallSnapshot(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], 50)
                .scheduleBallUpdate(), 80);
        assertLotto(11, v -> new BallSet11(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], 50)
                .scheduleUpdate(), 22);
        assertLotto(12, v -> new LotteryBoard12(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                v[11], 50).scheduleBalls(), 24);
    }

    @Test
    public void bonusGamesShowDistinctMainNumbersAndABonusOfItsOwnRange() {
        // TexasTwoStep-style panel: its bonus is 1..35, like its four main numbers.
        assertLottoWithBonus(5, v -> new FiveBallPanel(v[0], v[1], v[2], v[3], v[4], 50).scheduleUpdates(), 35, 35);
        // Five main numbers in 1..41 and a sixth view in 1..6.
        assertLottoWithBonus(6, v -> new LotteryBoard5Plus1(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBalls(), 41, 6);
        assertLottoWithBonus(6, v -> new SixBallSnapshotB(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdate(), 40, 15);
        assertLottoWithBonus(6, v -> new SixBallCashSet(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleDraws(), 60, 4);
        // LottoAmericaBalls posts BoardUpdateTask kind 0, the branch that writes it.
        assertLottoWithBonus(6, v -> new LottoAmericaBalls(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleDraws(), 52, 10);
        assertLottoWithBonus(6, v -> new LuckyForLifeBalls(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleDraws(), 48, 18);
        assertLottoWithBonus(6, v -> new Ball5of32Display(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdates(), 32, 25);
        assertLottoWithBonus(6, v -> new Ball5of47Display(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdates(), 47, 27);
        assertLottoWithBonus(6, v -> new MegaMillionsDisplay(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleBallUpdates(), 70, 25);
        assertLottoWithBonus(6, v -> new BallSet6Powerball(v[0], v[1], v[2], v[3], v[4], v[5], 50).scheduleUpdates(), 69, 26);
    }

    @Test
    public void copiesKeepTheViewsAndShowAfterTheirOwnDelay() {
        // One holder per copy form: views taken from the holder (BallSet3Sep), the copy$default
        // form (BallSet4) and the form that would take view arguments (TwoBallDisplay).
        TextView[] v = views(9);
        // Three, four and two views use all nine views, so each view belongs to exactly one copy.
        BallHolderCopiesKt.copy(new BallSet3Sep(v[0], v[1], v[2], 50), 300).scheduleUpdates();
        BallHolderCopiesKt.copy(new BallSet4(v[3], v[4], v[5], v[6], 50), 300).scheduleUpdate();
        BallHolderCopiesKt.copy(new TwoBallDisplay(v[7], v[8], 50), 300).scheduleBallUpdates();
        // All three copies are scheduled at the same looper time; if a copy kept the 50 ms delay,
        // its views would already be filled at 299 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(299));
        for (TextView view : v) {
            assertEquals("", view.getText().toString());
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        for (TextView view : v) {
            // Each holder here is a digit game, so each view must hold exactly one digit.
            assertTrue(view.getText().toString().matches("[0-9]"));
        }
    }

    @Test
    public void copyTakesThePassedViewWhereItsBitIsClear() {
        // Bit 1 clear and the others set: ball1 is the passed view, the rest stay the holder's.
        TextView[] v = views(6);
        // The mask 30 is binary 11110, with only its lowest bit clear; the 50 before it is the
        // delay passed to the copy.
        FourBallPanel four = FourBallPanel.copy$default(new FourBallPanel(v[0], v[1], v[2], v[3], 50), v[5], null, null, null, 50, 30);
        assertEquals(v[5], four.ball1);
        // ball2 still being the original second view shows that a set bit keeps the holder's view.
        assertEquals(v[1], four.ball2);
        // For five-view panels the mask 62 is binary 111110: again only the lowest bit is clear,
        // so only ball1 is taken from the arguments.
        assertEquals(v[5], FiveBallPanel.copy$default(new FiveBallPanel(v[0], v[1], v[2], v[3], v[4], 50), v[5], null, null, null, null, 50, 62).ball1);
        assertEquals(v[5], FiveBallDelayedPanel.copy$default(new FiveBallDelayedPanel(v[0], v[1], v[2], v[3], v[4], 50), v[5], null, null, null, null, 50, 62).ball1);
        assertEquals(v[5], FiveBallTimedPanel.copy$default(new FiveBallTimedPanel(v[0], v[1], v[2], v[3], v[4], 50), v[5], null, null, null, null, 50, 62).ball1);
    }
}
