/*
 * Grants tokens when a rewarded ad reports an earned reward, for one of five game screens. The
 * constructor keeps the screen as a plain Object with a variant number, and onUserEarnedReward
 * casts it back by that number: 0 FloridaCash4Life, 1 KentuckyPick3, 2 MontanaCash, 3
 * OklahomaLuckyForLife, any other value VermontMegabucksPlus. Each branch raises that screen's
 * counter by 3, refreshes its token text and saves the counter in the preferences file
 * "tokenCount" under "INT_KEY", one file and key for all five screens.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaCash4Life;
import com.brararel.lottousa.activities.KentuckyPick3;
import com.brararel.lottousa.activities.MontanaCash;
import com.brararel.lottousa.activities.OklahomaLuckyForLife;
import com.brararel.lottousa.activities.VermontMegabucksPlus;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusTask2 implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Cast per variant in onUserEarnedReward, so it must be of the class that the variant selects,
     * else a ClassCastException is thrown.
     */
    public final Object activity;
    /**
     * Values outside 0 to 3 all take the VermontMegabucksPlus branch.
     */
    public final int variant;

    public TokenBonusTask2(androidx.appcompat.app.AppCompatActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    // Grants three tokens, shows the new count and stores it
    @Override
    public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem task) {
        // The RewardItem is never read, so each reward adds exactly 3 no matter what amount the ad
        // carries.
        switch (variant) {
            case 0: {
                FloridaCash4Life this$0 = (FloridaCash4Life) activity;

                // Rejects a null activity before any counter or preference changes.
                Intrinsics.checkNotNullParameter(this$0, "this$0");

                // Mode 0 is Context.MODE_PRIVATE; the same file name and key appear in every
                // branch, so all these screens read and write one stored count.
                SharedPreferences sharedPrefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPrefs.edit();

                // For example, a count of 10 becomes 13, and 13 is what the text shows and what is
                // saved.
                this$0.tokens = this$0.tokens + 3;
                TextView t = this$0.getTokenText();
                String text = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.token_string)");
                // Supplies the new count as the only format argument of token_string and sets the
                // result on the screen's token TextView.
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokens)}, 1, text, "format(format, *args)", t);

                edit1.putInt("INT_KEY", this$0.tokens);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background.
                edit1.apply();

                break;
            }
            case 1: {
                KentuckyPick3 this$0 = (KentuckyPick3) activity;
                int defaultCount = KentuckyPick3.DEFAULT_TOKEN_COUNT;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPrefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPrefs.edit();

                // KentuckyPick3 keeps its count in tokenCount instead of tokens; the rest matches
                // variant 0.
                this$0.tokenCount = this$0.tokenCount + 3;
                TextView t = this$0.getTokenText();
                String string = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokenCount)}, 1, string, "format(format, *args)", t);

                edit1.putInt("INT_KEY", this$0.tokenCount);
                edit1.apply();
                break;
            }
            case 2: {
                MontanaCash this$0 = (MontanaCash) activity;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences prefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();

                this$0.tokens = this$0.tokens + 3;
                TextView t = this$0.getTokenText();
                String text = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokens)}, 1, text, "format(format, *args)", t);

                editor.putInt("INT_KEY", this$0.tokens);
                editor.apply();
                break;
            }
            case 3: {
                OklahomaLuckyForLife this$0 = (OklahomaLuckyForLife) activity;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPrefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPrefs.edit();

                this$0.tokens = this$0.tokens + 3;
                TextView t = this$0.getTokenText();
                String string = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokens)}, 1, string, "format(format, *args)", t);

                edit1.putInt("INT_KEY", this$0.tokens);
                edit1.apply();

                break;
            }
            default: {
                // Taken for variant 4 and for any other value outside 0 to 3.
                VermontMegabucksPlus this$0 = (VermontMegabucksPlus) activity;
                int num = VermontMegabucksPlus.ZERO;

                Intrinsics.checkNotNullParameter(this$0, "this$0");

                SharedPreferences sharedPrefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPrefs.edit();

                this$0.tokenCount = this$0.tokenCount + 3;
                TextView t = this$0.getTokenText();
                String text = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokenCount)}, 1, text, "format(format, *args)", t);
                edit1.putInt("INT_KEY", this$0.tokenCount);
                edit1.apply();

                break;
            }
        }
    }
}
