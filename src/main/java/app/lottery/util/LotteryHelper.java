/*
 * Gathers independent static helpers: a radix range check, a character comparison that can ignore
 * case, a blank-character test, a launcher that turns a list position into a screen start, and a
 * wait on a Future that keeps going through thread interrupts. None of the methods reads or writes
 * a field, so they share no state and need no particular call order. The launcher is by far the
 * largest part: a chain of tests maps each position from 0 to 228 to one screen class and starts
 * it through the Context it receives. The other helpers only compute a result from their arguments
 * or block on the supplied Future.
 */
package app.lottery.util;

import android.content.Context;
import android.content.Intent;

import com.brararel.lottousa.activities.ArizonaFantasy5;
import com.brararel.lottousa.activities.ArizonaPick3;
import com.brararel.lottousa.activities.ArizonaThePick;
import com.brararel.lottousa.activities.ArizonaTripleTwist;
import com.brararel.lottousa.activities.ArkansasCash3;
import com.brararel.lottousa.activities.ArkansasCash4;
import com.brararel.lottousa.activities.ArkansasLuckyForLife;
import com.brararel.lottousa.activities.ArkansasNaturalStateJackpot;
import com.brararel.lottousa.activities.CaliforniaDaily3;
import com.brararel.lottousa.activities.CaliforniaDaily4;
import com.brararel.lottousa.activities.CaliforniaFantasy5;
import com.brararel.lottousa.activities.CaliforniaSuperLottoPlus;
import com.brararel.lottousa.activities.ColoradoCash5;
import com.brararel.lottousa.activities.ColoradoLotto;
import com.brararel.lottousa.activities.ColoradoLuckyForLife;
import com.brararel.lottousa.activities.ColoradoPick3;
import com.brararel.lottousa.activities.ConnecticutCash5;
import com.brararel.lottousa.activities.ConnecticutLotto;
import com.brararel.lottousa.activities.ConnecticutLuckyForLife;
import com.brararel.lottousa.activities.ConnecticutPlay3;
import com.brararel.lottousa.activities.ConnecticutPlay4;
import com.brararel.lottousa.activities.DelawareLottoAmerica;
import com.brararel.lottousa.activities.DelawareLuckyForLife;
import com.brararel.lottousa.activities.DelawareMultiWinLotto;
import com.brararel.lottousa.activities.DelawarePlay3;
import com.brararel.lottousa.activities.DelawarePlay4;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC2;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC3;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC4;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC5;
import com.brararel.lottousa.activities.DistrictOfColumbiaLuckyForLife;
import com.brararel.lottousa.activities.FloridaCash4Life;
import com.brararel.lottousa.activities.FloridaFantasy5;
import com.brararel.lottousa.activities.FloridaJackpotTriplePlay;
import com.brararel.lottousa.activities.FloridaLotto;
import com.brararel.lottousa.activities.FloridaPick2;
import com.brararel.lottousa.activities.FloridaPick3;
import com.brararel.lottousa.activities.FloridaPick4;
import com.brararel.lottousa.activities.FloridaPick5;
import com.brararel.lottousa.activities.GeorgiaCash3;
import com.brararel.lottousa.activities.GeorgiaCash4;
import com.brararel.lottousa.activities.GeorgiaCash4Life;
import com.brararel.lottousa.activities.GeorgiaFIVE;
import com.brararel.lottousa.activities.GeorgiaFantasy5;
import com.brararel.lottousa.activities.GeorgiaJumboBucksLotto;
import com.brararel.lottousa.activities.Idaho2By2;
import com.brararel.lottousa.activities.Idaho5StarDraw;
import com.brararel.lottousa.activities.IdahoCash;
import com.brararel.lottousa.activities.IdahoLottoAmerica;
import com.brararel.lottousa.activities.IdahoLuckyForLife;
import com.brararel.lottousa.activities.IdahoPick3;
import com.brararel.lottousa.activities.IdahoPick4;
import com.brararel.lottousa.activities.IdahoWeeklyGrand;
import com.brararel.lottousa.activities.IllinoisLotto;
import com.brararel.lottousa.activities.IllinoisLuckyDayLotto;
import com.brararel.lottousa.activities.IllinoisPick3;
import com.brararel.lottousa.activities.IllinoisPick4;
import com.brararel.lottousa.activities.IndianaCash4Life;
import com.brararel.lottousa.activities.IndianaCash5;
import com.brararel.lottousa.activities.IndianaDaily3;
import com.brararel.lottousa.activities.IndianaDaily4;
import com.brararel.lottousa.activities.IndianaHoosierLotto;
import com.brararel.lottousa.activities.IndianaQuickDraw;
import com.brararel.lottousa.activities.IowaLottoAmerica;
import com.brararel.lottousa.activities.IowaLuckyForLife;
import com.brararel.lottousa.activities.IowaPick3;
import com.brararel.lottousa.activities.IowaPick4;
import com.brararel.lottousa.activities.Kansas2By2;
import com.brararel.lottousa.activities.KansasLottoAmerica;
import com.brararel.lottousa.activities.KansasLuckyForLife;
import com.brararel.lottousa.activities.KansasPick3;
import com.brararel.lottousa.activities.KansasSuperCash;
import com.brararel.lottousa.activities.KentuckyCashBall;
import com.brararel.lottousa.activities.KentuckyLuckyForLife;
import com.brararel.lottousa.activities.KentuckyPick3;
import com.brararel.lottousa.activities.KentuckyPick4;
import com.brararel.lottousa.activities.LouisianaEasy5;
import com.brararel.lottousa.activities.LouisianaLotto;
import com.brararel.lottousa.activities.LouisianaPick3;
import com.brararel.lottousa.activities.LouisianaPick4;
import com.brararel.lottousa.activities.LouisianaPick5;
import com.brararel.lottousa.activities.MaineGimme5;
import com.brararel.lottousa.activities.MaineLottoAmerica;
import com.brararel.lottousa.activities.MaineLuckyForLife;
import com.brararel.lottousa.activities.MaineMegabucksPlus;
import com.brararel.lottousa.activities.MainePick3;
import com.brararel.lottousa.activities.MainePick4;
import com.brararel.lottousa.activities.MarylandBonusMatch5;
import com.brararel.lottousa.activities.MarylandCash4Life;
import com.brararel.lottousa.activities.MarylandMultiMatch;
import com.brararel.lottousa.activities.MarylandPick3;
import com.brararel.lottousa.activities.MarylandPick4;
import com.brararel.lottousa.activities.MassachusettsLuckyForLife;
import com.brararel.lottousa.activities.MassachusettsMassCash;
import com.brararel.lottousa.activities.MassachusettsMegabucksDoubler;
import com.brararel.lottousa.activities.MassachusettsNumbers;
import com.brararel.lottousa.activities.MegaMillions;
import com.brararel.lottousa.activities.MichiganDaily3;
import com.brararel.lottousa.activities.MichiganDaily4;
import com.brararel.lottousa.activities.MichiganFantasy5;
import com.brararel.lottousa.activities.MichiganKeno;
import com.brararel.lottousa.activities.MichiganLotto47;
import com.brararel.lottousa.activities.MichiganLuckyForLife;
import com.brararel.lottousa.activities.MinnesotaDaily3;
import com.brararel.lottousa.activities.MinnesotaGopher5;
import com.brararel.lottousa.activities.MinnesotaLottoAmerica;
import com.brararel.lottousa.activities.MinnesotaLuckyForLife;
import com.brararel.lottousa.activities.MinnesotaNorthstarCash;
import com.brararel.lottousa.activities.MississippiCash3;
import com.brararel.lottousa.activities.MississippiMatch5;
import com.brararel.lottousa.activities.MissouriCash4Life;
import com.brararel.lottousa.activities.MissouriLotto;
import com.brararel.lottousa.activities.MissouriLuckyForLife;
import com.brararel.lottousa.activities.MissouriPick3;
import com.brararel.lottousa.activities.MissouriPick4;
import com.brararel.lottousa.activities.MissouriShowMeCash;
import com.brararel.lottousa.activities.MontanaBigSkyBonus;
import com.brararel.lottousa.activities.MontanaCash;
import com.brararel.lottousa.activities.MontanaLottoAmerica;
import com.brararel.lottousa.activities.MontanaLuckyForLife;
import com.brararel.lottousa.activities.Nebraska2By2;
import com.brararel.lottousa.activities.NebraskaLuckyForLife;
import com.brararel.lottousa.activities.NebraskaPick3;
import com.brararel.lottousa.activities.NebraskaPick5;
import com.brararel.lottousa.activities.NewHampshireGimme5;
import com.brararel.lottousa.activities.NewHampshireLuckyForLife;
import com.brararel.lottousa.activities.NewHampshireMegabucksPlus;
import com.brararel.lottousa.activities.NewHampshirePick3;
import com.brararel.lottousa.activities.NewHampshirePick4;
import com.brararel.lottousa.activities.NewJerseyCash4Life;
import com.brararel.lottousa.activities.NewJerseyCash5;
import com.brararel.lottousa.activities.NewJerseyPick3;
import com.brararel.lottousa.activities.NewJerseyPick4;
import com.brararel.lottousa.activities.NewJerseyPick6;
import com.brararel.lottousa.activities.NewMexicoLottoAmerica;
import com.brararel.lottousa.activities.NewMexicoPick3;
import com.brararel.lottousa.activities.NewMexicoPick4;
import com.brararel.lottousa.activities.NewMexicoRoadrunnerCash;
import com.brararel.lottousa.activities.NewYorkCash4Life;
import com.brararel.lottousa.activities.NewYorkLotto;
import com.brararel.lottousa.activities.NewYorkNumbers;
import com.brararel.lottousa.activities.NewYorkPick10;
import com.brararel.lottousa.activities.NewYorkTake5;
import com.brararel.lottousa.activities.NewYorkWin4;
import com.brararel.lottousa.activities.NorthCarolinaCash5;
import com.brararel.lottousa.activities.NorthCarolinaLuckyForLife;
import com.brararel.lottousa.activities.NorthCarolinaPick3;
import com.brararel.lottousa.activities.NorthCarolinaPick4;
import com.brararel.lottousa.activities.NorthDakota2By2;
import com.brararel.lottousa.activities.NorthDakotaLottoAmerica;
import com.brararel.lottousa.activities.NorthDakotaLuckyForLife;
import com.brararel.lottousa.activities.OhioClassicLotto;
import com.brararel.lottousa.activities.OhioKicker;
import com.brararel.lottousa.activities.OhioLuckyForLife;
import com.brararel.lottousa.activities.OhioPick3;
import com.brararel.lottousa.activities.OhioPick4;
import com.brararel.lottousa.activities.OhioPick5;
import com.brararel.lottousa.activities.OhioRollingCash5;
import com.brararel.lottousa.activities.OklahomaCash5;
import com.brararel.lottousa.activities.OklahomaLottoAmerica;
import com.brararel.lottousa.activities.OklahomaLuckyForLife;
import com.brararel.lottousa.activities.OklahomaPick3;
import com.brararel.lottousa.activities.OregonLuckyLines;
import com.brararel.lottousa.activities.OregonMegabucks;
import com.brararel.lottousa.activities.OregonPick4;
import com.brararel.lottousa.activities.OregonWinForLife;
import com.brararel.lottousa.activities.PennsylvaniaCash4Life;
import com.brararel.lottousa.activities.PennsylvaniaCash5;
import com.brararel.lottousa.activities.PennsylvaniaMatch6Lotto;
import com.brararel.lottousa.activities.PennsylvaniaPick2;
import com.brararel.lottousa.activities.PennsylvaniaPick3;
import com.brararel.lottousa.activities.PennsylvaniaPick4;
import com.brararel.lottousa.activities.PennsylvaniaPick5;
import com.brararel.lottousa.activities.PennsylvaniaTreasureHunt;
import com.brararel.lottousa.activities.Powerball;
import com.brararel.lottousa.activities.PuertoRicoLoteriaTradicional;
import com.brararel.lottousa.activities.PuertoRicoLotoPlus;
import com.brararel.lottousa.activities.PuertoRicoPega2;
import com.brararel.lottousa.activities.PuertoRicoPega3;
import com.brararel.lottousa.activities.PuertoRicoPega4;
import com.brararel.lottousa.activities.PuertoRicoRevancha;
import com.brararel.lottousa.activities.RhodeIslandLuckyForLife;
import com.brararel.lottousa.activities.RhodeIslandNumbers;
import com.brararel.lottousa.activities.RhodeIslandWildMoney;
import com.brararel.lottousa.activities.SouthCarolinaCash5;
import com.brararel.lottousa.activities.SouthCarolinaLuckyForLife;
import com.brararel.lottousa.activities.SouthCarolinaPick3;
import com.brararel.lottousa.activities.SouthCarolinaPick4;
import com.brararel.lottousa.activities.SouthDakotaCash;
import com.brararel.lottousa.activities.SouthDakotaLottoAmerica;
import com.brararel.lottousa.activities.TennesseeCash;
import com.brararel.lottousa.activities.TennesseeCash3;
import com.brararel.lottousa.activities.TennesseeCash4;
import com.brararel.lottousa.activities.TennesseeCash4Life;
import com.brararel.lottousa.activities.TennesseeLottoAmerica;
import com.brararel.lottousa.activities.TexasAllOrNothing;
import com.brararel.lottousa.activities.TexasCashFive;
import com.brararel.lottousa.activities.TexasDaily4;
import com.brararel.lottousa.activities.TexasLotto;
import com.brararel.lottousa.activities.TexasPick3;
import com.brararel.lottousa.activities.TexasTwoStep;
import com.brararel.lottousa.activities.VermontGimme5;
import com.brararel.lottousa.activities.VermontLuckyForLife;
import com.brararel.lottousa.activities.VermontMegabucksPlus;
import com.brararel.lottousa.activities.VermontPick3;
import com.brararel.lottousa.activities.VermontPick4;
import com.brararel.lottousa.activities.VirginiaBankAMillion;
import com.brararel.lottousa.activities.VirginiaCash4Life;
import com.brararel.lottousa.activities.VirginiaCash5;
import com.brararel.lottousa.activities.VirginiaPick3;
import com.brararel.lottousa.activities.VirginiaPick4;
import com.brararel.lottousa.activities.WashingtonDailyGame;
import com.brararel.lottousa.activities.WashingtonHit5;
import com.brararel.lottousa.activities.WashingtonKeno;
import com.brararel.lottousa.activities.WashingtonLotto;
import com.brararel.lottousa.activities.WashingtonMatch4;
import com.brararel.lottousa.activities.WestVirginiaCash25;
import com.brararel.lottousa.activities.WestVirginiaDaily3;
import com.brararel.lottousa.activities.WestVirginiaDaily4;
import com.brararel.lottousa.activities.WestVirginiaLottoAmerica;
import com.brararel.lottousa.activities.WisconsinAllOrNothing;
import com.brararel.lottousa.activities.WisconsinBadger5;
import com.brararel.lottousa.activities.WisconsinMegabucks;
import com.brararel.lottousa.activities.WisconsinPick3;
import com.brararel.lottousa.activities.WisconsinPick4;
import com.brararel.lottousa.activities.WisconsinSuperCash;
import com.brararel.lottousa.activities.Wyoming2By2;
import com.brararel.lottousa.activities.WyomingCowboyDraw;
import com.brararel.lottousa.activities.WyomingLuckyForLife;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.jvm.internal.Intrinsics;


/**
 * Has no instance fields, and every method is static; the two public constants below are the only
 * instances created in this class.
 */
public class LotteryHelper
{
    /**
     * A shared object of this class. Every method is static, so neither this constant nor the next
     * is needed to call them, and holding one carries no data.
     */
    public static final LotteryHelper INSTANCE = new LotteryHelper();
    /**
     * A second, distinct object: INSTANCE == SECONDARY_INSTANCE is false by reference, though with
     * no fields the two cannot behave differently.
     */
    public static final LotteryHelper SECONDARY_INSTANCE = new LotteryHelper();

    /**
     * Returns the radix unchanged when it lies in 2 to 36 inclusive, the same bounds as
     * Character.MIN_RADIX and Character.MAX_RADIX, and throws otherwise, so a caller can wrap an
     * argument inline as checkRadix(r) before parsing or formatting. For example, 16 comes back as
     * 16, while 1 or 37 throws IllegalArgumentException.
     */
    public static final int checkRadix(int radix) {
        // Both ends are tested because values past either end must fail: -5 fails the lower test
        // and 40 fails the upper one, and 36 passes both since the upper test is strict against
        // 37.
        if (2 <= radix && radix < 37) {
            return radix;
        }
        // The message names the rejected radix and then appends the allowed range taken from a
        // Kotlin IntRange of 2 to 36. There is no fallback value on this path; the caller always
        // gets the exception.
        throw new IllegalArgumentException(new StringBuilder("radix ").append(radix).append(" was not in valid range ").append(new kotlin.ranges.IntRange(2, 36)).toString());
    }

    /**
     * Tests two chars for equality, optionally without regard to case. With ignoreCase false only
     * identical chars match, so 'a' and 'A' give false; with it true they give true because both
     * upper-case to 'A'. Comparing upper-case forms first and, if those differ, their lower-case
     * forms catches characters that agree in only one direction, such as the Kelvin sign and 'k':
     * their upper-case forms differ, but both lower-case to 'k'.
     */
    public static final boolean charsEqualIgnoreCase(char char1, char char2, boolean ignoreCase) {
        // Starts as true so that the path where the upper-case forms already match falls straight
        // through to the return with no reassignment.
        boolean b = true;
        // Identical chars match whatever the flag says, and this early exit skips both case
        // conversions.
        if (char1 == char2) {
            return true;
        }
        // Without ignoreCase, any difference left after the identity check is final.
        if (!ignoreCase) {
            return false;
        }
        // Character.toUpperCase(char) works from the Unicode case data and not from the default
        // locale, so the result does not change with the device's language setting.
        final char upperCase = Character.toUpperCase(char1);
        final char upperCase2 = Character.toUpperCase(char2);
        // The lower-case pass is needed only when the upper-case forms differ; equal upper-case
        // forms leave b at true.
        if (upperCase != upperCase2) {
            // The lower-case forms are taken from the upper-cased chars, not from the originals.
            // In the Kelvin-sign example the sign stays the same under toUpperCase and 'k' becomes
            // 'K', and lower-casing those two results gives 'k' both times.
            if (Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2)) {
                b = true;
            }
            else {
                b = false;
            }
        }
        // Reached both when the upper-case forms matched, with b still true, and after the
        // lower-case comparison has set it.
        return b;
    }

    /**
     * Treats a char as blank if either Java test accepts it, which covers more than either test
     * alone. Tab passes Character.isWhitespace but not Character.isSpaceChar, while the no-break
     * space U+00A0 passes isSpaceChar but is excluded by isWhitespace, so both return true here. A
     * letter such as 'x' fails both and returns false.
     */
    public static final boolean isBlankChar(char $this$isBlank) {
        // Because of the short-circuit, isSpaceChar is asked only about chars that isWhitespace
        // rejects; the boolean result would be the same in either order.
        return Character.isWhitespace($this$isBlank) || Character.isSpaceChar($this$isBlank);
    }

    // Starts the game screen for the given list position unless it is the one last clicked.
    public static final void launchLotteryActivity(int currentItemIndex, int lastClickedItemIndex, Context packageContext) {
        // Fails at once when packageContext is null, before the index comparison, so a null
        // context is rejected even when no screen would be started.
        Intrinsics.checkNotNullParameter(packageContext, "packageContext");
        // Equal indices mean the same position as last time, and the method then does nothing. For
        // example, current 5 with last 5 starts nothing, while current 5 with last 4 starts the
        // index-5 screen. Only equality is tested, so a negative or otherwise unmapped
        // lastClickedItemIndex never blocks a launch.
        if (currentItemIndex != lastClickedItemIndex) {
            // Null here only until a branch runs: every branch below either assigns a new Intent
            // or returns, so startActivity never receives null.
            Intent intent = null;
            if (currentItemIndex == 0) {
                // Positions 0 and 1 hold the two classes without a place prefix. From 2 on, the
                // classes come in blocks that share a place prefix, ordered alphabetically by that
                // prefix from Arizona through Wyoming.
                intent = new Intent(packageContext, MegaMillions.class);
            }
            else if (currentItemIndex == 1) {
                intent = new Intent(packageContext, Powerball.class);
            }
            else if (currentItemIndex == 2) {
                // Arizona block, indices 2 to 5. Each number appears in exactly one test, so the
                // chain is a one-to-one map from 0 to 228 onto classes. Adding a class in the
                // middle means renumbering every branch after it and raising the 228 bound in the
                // final else.
                intent = new Intent(packageContext, ArizonaThePick.class);
            }
            else if (currentItemIndex == 3) {
                intent = new Intent(packageContext, ArizonaTripleTwist.class);
            }
            else if (currentItemIndex == 4) {
                intent = new Intent(packageContext, ArizonaFantasy5.class);
            }
            else if (currentItemIndex == 5) {
                intent = new Intent(packageContext, ArizonaPick3.class);
            }
            else if (currentItemIndex == 6) {
                // Arkansas block, indices 6 to 9. Cash4 at 8 comes just before Cash3 at 9; the
                // game with more digits in its name comes first, a pattern that recurs in later
                // blocks.
                intent = new Intent(packageContext, ArkansasNaturalStateJackpot.class);
            }
            else if (currentItemIndex == 7) {
                intent = new Intent(packageContext, ArkansasLuckyForLife.class);
            }
            else if (currentItemIndex == 8) {
                intent = new Intent(packageContext, ArkansasCash4.class);
            }
            else if (currentItemIndex == 9) {
                intent = new Intent(packageContext, ArkansasCash3.class);
            }
            else if (currentItemIndex == 10) {
                // California block, indices 10 to 13, where Daily4 at 12 comes before Daily3 at
                // 13, the block's last index.
                intent = new Intent(packageContext, CaliforniaSuperLottoPlus.class);
            }
            else if (currentItemIndex == 11) {
                intent = new Intent(packageContext, CaliforniaFantasy5.class);
            }
            else if (currentItemIndex == 12) {
                intent = new Intent(packageContext, CaliforniaDaily4.class);
            }
            else if (currentItemIndex == 13) {
                intent = new Intent(packageContext, CaliforniaDaily3.class);
            }
            else if (currentItemIndex == 14) {
                // Colorado block, indices 14 to 17, four entries ending with the Pick3 class at
                // 17.
                intent = new Intent(packageContext, ColoradoLotto.class);
            }
            else if (currentItemIndex == 15) {
                intent = new Intent(packageContext, ColoradoCash5.class);
            }
            else if (currentItemIndex == 16) {
                intent = new Intent(packageContext, ColoradoLuckyForLife.class);
            }
            else if (currentItemIndex == 17) {
                intent = new Intent(packageContext, ColoradoPick3.class);
            }
            else if (currentItemIndex == 18) {
                // Connecticut block, indices 18 to 22, the first block with five entries, with
                // Play4 at 21 coming before Play3 at 22.
                intent = new Intent(packageContext, ConnecticutLotto.class);
            }
            else if (currentItemIndex == 19) {
                intent = new Intent(packageContext, ConnecticutCash5.class);
            }
            else if (currentItemIndex == 20) {
                intent = new Intent(packageContext, ConnecticutLuckyForLife.class);
            }
            else if (currentItemIndex == 21) {
                intent = new Intent(packageContext, ConnecticutPlay4.class);
            }
            else if (currentItemIndex == 22) {
                intent = new Intent(packageContext, ConnecticutPlay3.class);
            }
            else if (currentItemIndex == 23) {
                // Delaware block, indices 23 to 27; again the four-digit Play class at 26 comes
                // just before the three-digit one at 27.
                intent = new Intent(packageContext, DelawareLottoAmerica.class);
            }
            else if (currentItemIndex == 24) {
                intent = new Intent(packageContext, DelawareMultiWinLotto.class);
            }
            else if (currentItemIndex == 25) {
                intent = new Intent(packageContext, DelawareLuckyForLife.class);
            }
            else if (currentItemIndex == 26) {
                intent = new Intent(packageContext, DelawarePlay4.class);
            }
            else if (currentItemIndex == 27) {
                intent = new Intent(packageContext, DelawarePlay3.class);
            }
            else if (currentItemIndex == 28) {
                // District of Columbia block, indices 28 to 32. The classes numbered 5 down to 2
                // occupy 29 through 32 in descending order.
                intent = new Intent(packageContext, DistrictOfColumbiaLuckyForLife.class);
            }
            else if (currentItemIndex == 29) {
                intent = new Intent(packageContext, DistrictOfColumbiaDC5.class);
            }
            else if (currentItemIndex == 30) {
                intent = new Intent(packageContext, DistrictOfColumbiaDC4.class);
            }
            else if (currentItemIndex == 31) {
                intent = new Intent(packageContext, DistrictOfColumbiaDC3.class);
            }
            else if (currentItemIndex == 32) {
                intent = new Intent(packageContext, DistrictOfColumbiaDC2.class);
            }
            else if (currentItemIndex == 33) {
                // Florida block, indices 33 to 40. With eight entries it is one of the three
                // largest blocks, and the Pick classes run from 5 at 37 down to 2 at 40.
                intent = new Intent(packageContext, FloridaLotto.class);
            }
            else if (currentItemIndex == 34) {
                intent = new Intent(packageContext, FloridaJackpotTriplePlay.class);
            }
            else if (currentItemIndex == 35) {
                intent = new Intent(packageContext, FloridaCash4Life.class);
            }
            else if (currentItemIndex == 36) {
                intent = new Intent(packageContext, FloridaFantasy5.class);
            }
            else if (currentItemIndex == 37) {
                intent = new Intent(packageContext, FloridaPick5.class);
            }
            else if (currentItemIndex == 38) {
                intent = new Intent(packageContext, FloridaPick4.class);
            }
            else if (currentItemIndex == 39) {
                intent = new Intent(packageContext, FloridaPick3.class);
            }
            else if (currentItemIndex == 40) {
                intent = new Intent(packageContext, FloridaPick2.class);
            }
            else if (currentItemIndex == 41) {
                // Georgia block, indices 41 to 46. Fantasy5 at 42 and FIVE at 43 are separate
                // classes with separate positions.
                intent = new Intent(packageContext, GeorgiaJumboBucksLotto.class);
            }
            else if (currentItemIndex == 42) {
                intent = new Intent(packageContext, GeorgiaFantasy5.class);
            }
            else if (currentItemIndex == 43) {
                intent = new Intent(packageContext, GeorgiaFIVE.class);
            }
            else if (currentItemIndex == 44) {
                intent = new Intent(packageContext, GeorgiaCash4Life.class);
            }
            else if (currentItemIndex == 45) {
                intent = new Intent(packageContext, GeorgiaCash4.class);
            }
            else if (currentItemIndex == 46) {
                intent = new Intent(packageContext, GeorgiaCash3.class);
            }
            else if (currentItemIndex == 47) {
                // Idaho block, indices 47 to 54, eight entries. Unlike most blocks, its Pick4 and
                // Pick3 classes at 51 and 52 are not last: two more classes follow at 53 and 54.
                intent = new Intent(packageContext, IdahoLottoAmerica.class);
            }
            else if (currentItemIndex == 48) {
                intent = new Intent(packageContext, IdahoCash.class);
            }
            else if (currentItemIndex == 49) {
                intent = new Intent(packageContext, IdahoLuckyForLife.class);
            }
            else if (currentItemIndex == 50) {
                intent = new Intent(packageContext, IdahoWeeklyGrand.class);
            }
            else if (currentItemIndex == 51) {
                intent = new Intent(packageContext, IdahoPick4.class);
            }
            else if (currentItemIndex == 52) {
                intent = new Intent(packageContext, IdahoPick3.class);
            }
            else if (currentItemIndex == 53) {
                intent = new Intent(packageContext, Idaho5StarDraw.class);
            }
            else if (currentItemIndex == 54) {
                intent = new Intent(packageContext, Idaho2By2.class);
            }
            else if (currentItemIndex == 55) {
                // Illinois block, indices 55 to 58, with Pick4 at 57 and Pick3 at 58.
                intent = new Intent(packageContext, IllinoisLotto.class);
            }
            else if (currentItemIndex == 56) {
                intent = new Intent(packageContext, IllinoisLuckyDayLotto.class);
            }
            else if (currentItemIndex == 57) {
                intent = new Intent(packageContext, IllinoisPick4.class);
            }
            else if (currentItemIndex == 58) {
                intent = new Intent(packageContext, IllinoisPick3.class);
            }
            else if (currentItemIndex == 59) {
                // Indiana block, indices 59 to 64, six entries, closing with Daily4 at 63 and
                // Daily3 at 64.
                intent = new Intent(packageContext, IndianaHoosierLotto.class);
            }
            else if (currentItemIndex == 60) {
                intent = new Intent(packageContext, IndianaCash5.class);
            }
            else if (currentItemIndex == 61) {
                intent = new Intent(packageContext, IndianaCash4Life.class);
            }
            else if (currentItemIndex == 62) {
                intent = new Intent(packageContext, IndianaQuickDraw.class);
            }
            else if (currentItemIndex == 63) {
                intent = new Intent(packageContext, IndianaDaily4.class);
            }
            else if (currentItemIndex == 64) {
                intent = new Intent(packageContext, IndianaDaily3.class);
            }
            else if (currentItemIndex == 65) {
                // Iowa block, indices 65 to 68, four entries ending with Pick4 and then Pick3.
                intent = new Intent(packageContext, IowaLottoAmerica.class);
            }
            else if (currentItemIndex == 66) {
                intent = new Intent(packageContext, IowaLuckyForLife.class);
            }
            else if (currentItemIndex == 67) {
                intent = new Intent(packageContext, IowaPick4.class);
            }
            else if (currentItemIndex == 68) {
                intent = new Intent(packageContext, IowaPick3.class);
            }
            else if (currentItemIndex == 69) {
                // Kansas block, indices 69 to 73, five entries ending with the Pick3 class at 73.
                intent = new Intent(packageContext, KansasLottoAmerica.class);
            }
            else if (currentItemIndex == 70) {
                intent = new Intent(packageContext, KansasSuperCash.class);
            }
            else if (currentItemIndex == 71) {
                intent = new Intent(packageContext, Kansas2By2.class);
            }
            else if (currentItemIndex == 72) {
                intent = new Intent(packageContext, KansasLuckyForLife.class);
            }
            else if (currentItemIndex == 73) {
                intent = new Intent(packageContext, KansasPick3.class);
            }
            else if (currentItemIndex == 74) {
                // Kentucky block, indices 74 to 77, with Pick4 at 76 and Pick3 at 77.
                intent = new Intent(packageContext, KentuckyLuckyForLife.class);
            }
            else if (currentItemIndex == 75) {
                intent = new Intent(packageContext, KentuckyCashBall.class);
            }
            else if (currentItemIndex == 76) {
                intent = new Intent(packageContext, KentuckyPick4.class);
            }
            else if (currentItemIndex == 77) {
                intent = new Intent(packageContext, KentuckyPick3.class);
            }
            else if (currentItemIndex == 78) {
                // Louisiana block, indices 78 to 82. Pick5, Pick4 and Pick3 take the last three
                // positions, 80 to 82, in descending order.
                intent = new Intent(packageContext, LouisianaLotto.class);
            }
            else if (currentItemIndex == 79) {
                intent = new Intent(packageContext, LouisianaEasy5.class);
            }
            else if (currentItemIndex == 80) {
                intent = new Intent(packageContext, LouisianaPick5.class);
            }
            else if (currentItemIndex == 81) {
                intent = new Intent(packageContext, LouisianaPick4.class);
            }
            else if (currentItemIndex == 82) {
                intent = new Intent(packageContext, LouisianaPick3.class);
            }
            else if (currentItemIndex == 83) {
                // Maine block, indices 83 to 88, six entries with Pick4 at 87 and Pick3 at 88.
                intent = new Intent(packageContext, MaineLottoAmerica.class);
            }
            else if (currentItemIndex == 84) {
                intent = new Intent(packageContext, MaineMegabucksPlus.class);
            }
            else if (currentItemIndex == 85) {
                intent = new Intent(packageContext, MaineGimme5.class);
            }
            else if (currentItemIndex == 86) {
                intent = new Intent(packageContext, MaineLuckyForLife.class);
            }
            else if (currentItemIndex == 87) {
                intent = new Intent(packageContext, MainePick4.class);
            }
            else if (currentItemIndex == 88) {
                intent = new Intent(packageContext, MainePick3.class);
            }
            else if (currentItemIndex == 89) {
                // Maryland block, indices 89 to 93, five entries ending with Pick4 and then Pick3.
                intent = new Intent(packageContext, MarylandMultiMatch.class);
            }
            else if (currentItemIndex == 90) {
                intent = new Intent(packageContext, MarylandBonusMatch5.class);
            }
            else if (currentItemIndex == 91) {
                intent = new Intent(packageContext, MarylandCash4Life.class);
            }
            else if (currentItemIndex == 92) {
                intent = new Intent(packageContext, MarylandPick4.class);
            }
            else if (currentItemIndex == 93) {
                intent = new Intent(packageContext, MarylandPick3.class);
            }
            else if (currentItemIndex == 94) {
                // Massachusetts block, indices 94 to 97. Its last entry, at 97, is the Numbers
                // class rather than a Pick class.
                intent = new Intent(packageContext, MassachusettsMegabucksDoubler.class);
            }
            else if (currentItemIndex == 95) {
                intent = new Intent(packageContext, MassachusettsMassCash.class);
            }
            else if (currentItemIndex == 96) {
                intent = new Intent(packageContext, MassachusettsLuckyForLife.class);
            }
            else if (currentItemIndex == 97) {
                intent = new Intent(packageContext, MassachusettsNumbers.class);
            }
            else if (currentItemIndex == 98) {
                // Michigan block, indices 98 to 103. Daily4 and Daily3 sit in the middle at 100
                // and 101, and two more classes follow them at 102 and 103.
                intent = new Intent(packageContext, MichiganKeno.class);
            }
            else if (currentItemIndex == 99) {
                intent = new Intent(packageContext, MichiganLuckyForLife.class);
            }
            else if (currentItemIndex == 100) {
                intent = new Intent(packageContext, MichiganDaily4.class);
            }
            else if (currentItemIndex == 101) {
                intent = new Intent(packageContext, MichiganDaily3.class);
            }
            else if (currentItemIndex == 102) {
                intent = new Intent(packageContext, MichiganFantasy5.class);
            }
            else if (currentItemIndex == 103) {
                intent = new Intent(packageContext, MichiganLotto47.class);
            }
            else if (currentItemIndex == 104) {
                // Minnesota block, indices 104 to 108, five entries ending with the Daily3 class
                // at 108.
                intent = new Intent(packageContext, MinnesotaLottoAmerica.class);
            }
            else if (currentItemIndex == 105) {
                intent = new Intent(packageContext, MinnesotaGopher5.class);
            }
            else if (currentItemIndex == 106) {
                intent = new Intent(packageContext, MinnesotaNorthstarCash.class);
            }
            else if (currentItemIndex == 107) {
                intent = new Intent(packageContext, MinnesotaLuckyForLife.class);
            }
            else if (currentItemIndex == 108) {
                intent = new Intent(packageContext, MinnesotaDaily3.class);
            }
            else if (currentItemIndex == 109) {
                // Mississippi block, indices 109 and 110. With two entries it is one of the two
                // smallest blocks, alongside South Dakota.
                intent = new Intent(packageContext, MississippiMatch5.class);
            }
            else if (currentItemIndex == 110) {
                intent = new Intent(packageContext, MississippiCash3.class);
            }
            else if (currentItemIndex == 111) {
                // Missouri block, indices 111 to 116, six entries with Pick4 at 115 and Pick3 at
                // 116.
                intent = new Intent(packageContext, MissouriLotto.class);
            }
            else if (currentItemIndex == 112) {
                intent = new Intent(packageContext, MissouriShowMeCash.class);
            }
            else if (currentItemIndex == 113) {
                intent = new Intent(packageContext, MissouriLuckyForLife.class);
            }
            else if (currentItemIndex == 114) {
                intent = new Intent(packageContext, MissouriCash4Life.class);
            }
            else if (currentItemIndex == 115) {
                intent = new Intent(packageContext, MissouriPick4.class);
            }
            else if (currentItemIndex == 116) {
                intent = new Intent(packageContext, MissouriPick3.class);
            }
            else if (currentItemIndex == 117) {
                // Montana block, indices 117 to 120, four entries and no Pick class.
                intent = new Intent(packageContext, MontanaLottoAmerica.class);
            }
            else if (currentItemIndex == 118) {
                intent = new Intent(packageContext, MontanaCash.class);
            }
            else if (currentItemIndex == 119) {
                intent = new Intent(packageContext, MontanaBigSkyBonus.class);
            }
            else if (currentItemIndex == 120) {
                intent = new Intent(packageContext, MontanaLuckyForLife.class);
            }
            else if (currentItemIndex == 121) {
                // Nebraska block, indices 121 to 124. Pick5 opens the block at 121 and Pick3
                // closes it at 124, with two other classes between them.
                intent = new Intent(packageContext, NebraskaPick5.class);
            }
            else if (currentItemIndex == 122) {
                intent = new Intent(packageContext, Nebraska2By2.class);
            }
            else if (currentItemIndex == 123) {
                intent = new Intent(packageContext, NebraskaLuckyForLife.class);
            }
            else if (currentItemIndex == 124) {
                intent = new Intent(packageContext, NebraskaPick3.class);
            }
            else if (currentItemIndex == 125) {
                // New Hampshire block, indices 125 to 129, ending with Pick4 at 128 and Pick3 at
                // 129.
                intent = new Intent(packageContext, NewHampshireMegabucksPlus.class);
            }
            else if (currentItemIndex == 126) {
                intent = new Intent(packageContext, NewHampshireGimme5.class);
            }
            else if (currentItemIndex == 127) {
                intent = new Intent(packageContext, NewHampshireLuckyForLife.class);
            }
            else if (currentItemIndex == 128) {
                intent = new Intent(packageContext, NewHampshirePick4.class);
            }
            else if (currentItemIndex == 129) {
                intent = new Intent(packageContext, NewHampshirePick3.class);
            }
            else if (currentItemIndex == 130) {
                // New Jersey block, indices 130 to 134. Pick6 at 130 opens it, and Pick4 and Pick3
                // close it at 133 and 134.
                intent = new Intent(packageContext, NewJerseyPick6.class);
            }
            else if (currentItemIndex == 131) {
                intent = new Intent(packageContext, NewJerseyCash5.class);
            }
            else if (currentItemIndex == 132) {
                intent = new Intent(packageContext, NewJerseyCash4Life.class);
            }
            else if (currentItemIndex == 133) {
                intent = new Intent(packageContext, NewJerseyPick4.class);
            }
            else if (currentItemIndex == 134) {
                intent = new Intent(packageContext, NewJerseyPick3.class);
            }
            else if (currentItemIndex == 135) {
                // New Mexico block, indices 135 to 138, ending with Pick4 and then Pick3.
                intent = new Intent(packageContext, NewMexicoLottoAmerica.class);
            }
            else if (currentItemIndex == 136) {
                intent = new Intent(packageContext, NewMexicoRoadrunnerCash.class);
            }
            else if (currentItemIndex == 137) {
                intent = new Intent(packageContext, NewMexicoPick4.class);
            }
            else if (currentItemIndex == 138) {
                intent = new Intent(packageContext, NewMexicoPick3.class);
            }
            else if (currentItemIndex == 139) {
                // New York block, indices 139 to 144, six entries closing with Win4 at 143 and
                // Numbers at 144.
                intent = new Intent(packageContext, NewYorkLotto.class);
            }
            else if (currentItemIndex == 140) {
                intent = new Intent(packageContext, NewYorkCash4Life.class);
            }
            else if (currentItemIndex == 141) {
                intent = new Intent(packageContext, NewYorkTake5.class);
            }
            else if (currentItemIndex == 142) {
                intent = new Intent(packageContext, NewYorkPick10.class);
            }
            else if (currentItemIndex == 143) {
                intent = new Intent(packageContext, NewYorkWin4.class);
            }
            else if (currentItemIndex == 144) {
                intent = new Intent(packageContext, NewYorkNumbers.class);
            }
            else if (currentItemIndex == 145) {
                // North Carolina block, indices 145 to 148, with Pick4 at 147 and Pick3 at 148.
                intent = new Intent(packageContext, NorthCarolinaCash5.class);
            }
            else if (currentItemIndex == 146) {
                intent = new Intent(packageContext, NorthCarolinaLuckyForLife.class);
            }
            else if (currentItemIndex == 147) {
                intent = new Intent(packageContext, NorthCarolinaPick4.class);
            }
            else if (currentItemIndex == 148) {
                intent = new Intent(packageContext, NorthCarolinaPick3.class);
            }
            else if (currentItemIndex == 149) {
                // North Dakota block, indices 149 to 151, three entries.
                intent = new Intent(packageContext, NorthDakotaLottoAmerica.class);
            }
            else if (currentItemIndex == 150) {
                intent = new Intent(packageContext, NorthDakota2By2.class);
            }
            else if (currentItemIndex == 151) {
                intent = new Intent(packageContext, NorthDakotaLuckyForLife.class);
            }
            else if (currentItemIndex == 152) {
                // Ohio block, indices 152 to 158. With seven entries it is the only block of that
                // size, and Pick5, Pick4 and Pick3 fill 156 to 158.
                intent = new Intent(packageContext, OhioClassicLotto.class);
            }
            else if (currentItemIndex == 153) {
                intent = new Intent(packageContext, OhioRollingCash5.class);
            }
            else if (currentItemIndex == 154) {
                intent = new Intent(packageContext, OhioLuckyForLife.class);
            }
            else if (currentItemIndex == 155) {
                intent = new Intent(packageContext, OhioKicker.class);
            }
            else if (currentItemIndex == 156) {
                intent = new Intent(packageContext, OhioPick5.class);
            }
            else if (currentItemIndex == 157) {
                intent = new Intent(packageContext, OhioPick4.class);
            }
            else if (currentItemIndex == 158) {
                intent = new Intent(packageContext, OhioPick3.class);
            }
            else if (currentItemIndex == 159) {
                // Oklahoma block, indices 159 to 162, four entries ending with the Pick3 class at
                // 162.
                intent = new Intent(packageContext, OklahomaLottoAmerica.class);
            }
            else if (currentItemIndex == 160) {
                intent = new Intent(packageContext, OklahomaLuckyForLife.class);
            }
            else if (currentItemIndex == 161) {
                intent = new Intent(packageContext, OklahomaCash5.class);
            }
            else if (currentItemIndex == 162) {
                intent = new Intent(packageContext, OklahomaPick3.class);
            }
            else if (currentItemIndex == 163) {
                // Oregon block, indices 163 to 166, ending with the Pick4 class at 166 and no
                // Pick3.
                intent = new Intent(packageContext, OregonMegabucks.class);
            }
            else if (currentItemIndex == 164) {
                intent = new Intent(packageContext, OregonWinForLife.class);
            }
            else if (currentItemIndex == 165) {
                intent = new Intent(packageContext, OregonLuckyLines.class);
            }
            else if (currentItemIndex == 166) {
                intent = new Intent(packageContext, OregonPick4.class);
            }
            else if (currentItemIndex == 167) {
                // Pennsylvania block, indices 167 to 174, eight entries. The Pick classes descend
                // from 5 at 171 to 2 at 174.
                intent = new Intent(packageContext, PennsylvaniaMatch6Lotto.class);
            }
            else if (currentItemIndex == 168) {
                intent = new Intent(packageContext, PennsylvaniaCash5.class);
            }
            else if (currentItemIndex == 169) {
                intent = new Intent(packageContext, PennsylvaniaCash4Life.class);
            }
            else if (currentItemIndex == 170) {
                intent = new Intent(packageContext, PennsylvaniaTreasureHunt.class);
            }
            else if (currentItemIndex == 171) {
                intent = new Intent(packageContext, PennsylvaniaPick5.class);
            }
            else if (currentItemIndex == 172) {
                intent = new Intent(packageContext, PennsylvaniaPick4.class);
            }
            else if (currentItemIndex == 173) {
                intent = new Intent(packageContext, PennsylvaniaPick3.class);
            }
            else if (currentItemIndex == 174) {
                intent = new Intent(packageContext, PennsylvaniaPick2.class);
            }
            else if (currentItemIndex == 175) {
                // Puerto Rico block, indices 175 to 180. Pega4, Pega3 and Pega2 fill 177 to 179,
                // and one more class follows at 180.
                intent = new Intent(packageContext, PuertoRicoLotoPlus.class);
            }
            else if (currentItemIndex == 176) {
                intent = new Intent(packageContext, PuertoRicoRevancha.class);
            }
            else if (currentItemIndex == 177) {
                intent = new Intent(packageContext, PuertoRicoPega4.class);
            }
            else if (currentItemIndex == 178) {
                intent = new Intent(packageContext, PuertoRicoPega3.class);
            }
            else if (currentItemIndex == 179) {
                intent = new Intent(packageContext, PuertoRicoPega2.class);
            }
            else if (currentItemIndex == 180) {
                intent = new Intent(packageContext, PuertoRicoLoteriaTradicional.class);
            }
            else if (currentItemIndex == 181) {
                // Rhode Island block, indices 181 to 183, three entries.
                intent = new Intent(packageContext, RhodeIslandWildMoney.class);
            }
            else if (currentItemIndex == 182) {
                intent = new Intent(packageContext, RhodeIslandLuckyForLife.class);
            }
            else if (currentItemIndex == 183) {
                intent = new Intent(packageContext, RhodeIslandNumbers.class);
            }
            else if (currentItemIndex == 184) {
                // South Carolina block, indices 184 to 187, with Pick4 at 186 and Pick3 at 187.
                intent = new Intent(packageContext, SouthCarolinaCash5.class);
            }
            else if (currentItemIndex == 185) {
                intent = new Intent(packageContext, SouthCarolinaLuckyForLife.class);
            }
            else if (currentItemIndex == 186) {
                intent = new Intent(packageContext, SouthCarolinaPick4.class);
            }
            else if (currentItemIndex == 187) {
                intent = new Intent(packageContext, SouthCarolinaPick3.class);
            }
            else if (currentItemIndex == 188) {
                // South Dakota block, indices 188 and 189, two entries.
                intent = new Intent(packageContext, SouthDakotaLottoAmerica.class);
            }
            else if (currentItemIndex == 189) {
                intent = new Intent(packageContext, SouthDakotaCash.class);
            }
            else if (currentItemIndex == 190) {
                // Tennessee block, indices 190 to 194, closing with Cash4 at 193 and Cash3 at 194.
                intent = new Intent(packageContext, TennesseeLottoAmerica.class);
            }
            else if (currentItemIndex == 191) {
                intent = new Intent(packageContext, TennesseeCash.class);
            }
            else if (currentItemIndex == 192) {
                intent = new Intent(packageContext, TennesseeCash4Life.class);
            }
            else if (currentItemIndex == 193) {
                intent = new Intent(packageContext, TennesseeCash4.class);
            }
            else if (currentItemIndex == 194) {
                intent = new Intent(packageContext, TennesseeCash3.class);
            }
            else if (currentItemIndex == 195) {
                // Texas block, indices 195 to 200, six entries ending with Daily4 at 199 and Pick3
                // at 200.
                intent = new Intent(packageContext, TexasLotto.class);
            }
            else if (currentItemIndex == 196) {
                intent = new Intent(packageContext, TexasAllOrNothing.class);
            }
            else if (currentItemIndex == 197) {
                intent = new Intent(packageContext, TexasTwoStep.class);
            }
            else if (currentItemIndex == 198) {
                intent = new Intent(packageContext, TexasCashFive.class);
            }
            else if (currentItemIndex == 199) {
                intent = new Intent(packageContext, TexasDaily4.class);
            }
            else if (currentItemIndex == 200) {
                intent = new Intent(packageContext, TexasPick3.class);
            }
            else if (currentItemIndex == 201) {
                // Vermont block, indices 201 to 205, ending with Pick4 and then Pick3.
                intent = new Intent(packageContext, VermontMegabucksPlus.class);
            }
            else if (currentItemIndex == 202) {
                intent = new Intent(packageContext, VermontGimme5.class);
            }
            else if (currentItemIndex == 203) {
                intent = new Intent(packageContext, VermontLuckyForLife.class);
            }
            else if (currentItemIndex == 204) {
                intent = new Intent(packageContext, VermontPick4.class);
            }
            else if (currentItemIndex == 205) {
                intent = new Intent(packageContext, VermontPick3.class);
            }
            else if (currentItemIndex == 206) {
                // Virginia block, indices 206 to 210, with Pick4 at 209 and Pick3 at 210.
                intent = new Intent(packageContext, VirginiaBankAMillion.class);
            }
            else if (currentItemIndex == 207) {
                intent = new Intent(packageContext, VirginiaCash5.class);
            }
            else if (currentItemIndex == 208) {
                intent = new Intent(packageContext, VirginiaCash4Life.class);
            }
            else if (currentItemIndex == 209) {
                intent = new Intent(packageContext, VirginiaPick4.class);
            }
            else if (currentItemIndex == 210) {
                intent = new Intent(packageContext, VirginiaPick3.class);
            }
            else if (currentItemIndex == 211) {
                // Washington block, indices 211 to 215, five entries ending with the DailyGame
                // class at 215.
                intent = new Intent(packageContext, WashingtonLotto.class);
            }
            else if (currentItemIndex == 212) {
                intent = new Intent(packageContext, WashingtonHit5.class);
            }
            else if (currentItemIndex == 213) {
                intent = new Intent(packageContext, WashingtonKeno.class);
            }
            else if (currentItemIndex == 214) {
                intent = new Intent(packageContext, WashingtonMatch4.class);
            }
            else if (currentItemIndex == 215) {
                intent = new Intent(packageContext, WashingtonDailyGame.class);
            }
            else if (currentItemIndex == 216) {
                // West Virginia block, indices 216 to 219, with Daily4 at 218 and Daily3 at 219.
                intent = new Intent(packageContext, WestVirginiaLottoAmerica.class);
            }
            else if (currentItemIndex == 217) {
                intent = new Intent(packageContext, WestVirginiaCash25.class);
            }
            else if (currentItemIndex == 218) {
                intent = new Intent(packageContext, WestVirginiaDaily4.class);
            }
            else if (currentItemIndex == 219) {
                intent = new Intent(packageContext, WestVirginiaDaily3.class);
            }
            else if (currentItemIndex == 220) {
                // Wisconsin block, indices 220 to 225, six entries closing with Pick4 at 224 and
                // Pick3 at 225.
                intent = new Intent(packageContext, WisconsinMegabucks.class);
            }
            else if (currentItemIndex == 221) {
                intent = new Intent(packageContext, WisconsinSuperCash.class);
            }
            else if (currentItemIndex == 222) {
                intent = new Intent(packageContext, WisconsinAllOrNothing.class);
            }
            else if (currentItemIndex == 223) {
                intent = new Intent(packageContext, WisconsinBadger5.class);
            }
            else if (currentItemIndex == 224) {
                intent = new Intent(packageContext, WisconsinPick4.class);
            }
            else if (currentItemIndex == 225) {
                intent = new Intent(packageContext, WisconsinPick3.class);
            }
            else if (currentItemIndex == 226) {
                // Wyoming block, indices 226 to 228, the last block. Positions 226 and 227 are
                // matched by else-if tests, and 228 is handled inside the final else.
                intent = new Intent(packageContext, WyomingCowboyDraw.class);
            }
            else if (currentItemIndex == 227) {
                intent = new Intent(packageContext, WyomingLuckyForLife.class);
            }
            else {
                // By this point 0 through 227 have all been matched, so the final else is reached
                // only for a negative index or one of 228 or more; this test separates 228 from
                // all the rest.
                if (currentItemIndex != 228) {
                    // An unmapped index, such as 229 or -1, simply returns with nothing started;
                    // no exception is thrown and nothing is logged.
                    return;
                }
                // The last position is 228, so the map covers 229 indices, from 0 through 228.
                intent = new Intent(packageContext, Wyoming2By2.class);
            }
            // Starts the chosen screen from packageContext with no extras or flags, so the new
            // screen learns nothing about the index that chose it. Android rejects an activity
            // start from a non-Activity context that lacks FLAG_ACTIVITY_NEW_TASK, so the context
            // passed in needs to be one that can start activities without that flag.
            packageContext.startActivity(intent);
        }
    }

    // Waits for the result without giving up on interrupts; the interrupt flag is restored afterwards.
    public static Object awaitFuture(Future future) throws ExecutionException {
        // Works as a flag: 0 until the first InterruptedException and 1 after it. It records that
        // an interrupt happened, because the thread's interrupt status is already cleared by the
        // time get throws that exception.
        int i = 0;
        // Repeats only to retry get after an interruption; every other outcome leaves through the
        // return or the rethrow.
        while (true) {
            Object result;
            try {
                // Blocks until the future completes. With no timeout, the wait lasts as long as
                // the task runs, and interrupts cannot shorten it.
                result = future.get();
            } catch (InterruptedException e) {
                // The interruption is only remembered here, not applied again. Setting the
                // interrupt status now would make the next get throw straight away, and the loop
                // would spin without ever waiting.
                i = 1;
                // Retries on the same future. If the thread is interrupted twice and the task then
                // completes with 42, get runs three times and the method returns 42 with i at 1.
                continue;
            } catch (Throwable t) {
                // Any other failure, such as ExecutionException when the task threw or an
                // unchecked exception like CancellationException for a cancelled future, first
                // restores a remembered interrupt, so the interrupt is kept on the error path as
                // well.
                if (i != 0) {
                    Thread.currentThread().interrupt();
                }
                // Rethrown unchanged, so callers see the original ExecutionException or unchecked
                // exception rather than a wrapper. A null future also ends up here, as the
                // NullPointerException raised by calling get on it.
                throw t;
            }
            // On success the same restoration happens before returning, so the caller sees the
            // interrupt status that get cleared.
            if (i != 0) {
                Thread.currentThread().interrupt();
            }
            // The value comes back as a raw Object and may be null if the task produced null; the
            // caller must cast it to the expected type.
            return result;
        }
    }

}
