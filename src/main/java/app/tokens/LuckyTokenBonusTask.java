/*
 * Grants tokens when a rewarded ad reports an earned reward, for one of six game screens. The
 * constructor keeps the screen as a plain Object with a variant number, and onUserEarnedReward
 * casts it back by that number: 0 ArkansasLuckyForLife, 1 IdahoLuckyForLife, 2
 * MassachusettsLuckyForLife, 3 NewMexicoPick3, 4 PuertoRicoPega3, any other value
 * WisconsinBadger5. Each branch raises that screen's own counter by 3, refreshes its token text
 * and saves the counter in the preferences file "tokenCount" under "INT_KEY", the same file and
 * key for all six screens.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArkansasLuckyForLife;
import com.brararel.lottousa.activities.IdahoLuckyForLife;
import com.brararel.lottousa.activities.MassachusettsLuckyForLife;
import com.brararel.lottousa.activities.NewMexicoPick3;
import com.brararel.lottousa.activities.PuertoRicoPega3;
import com.brararel.lottousa.activities.WisconsinBadger5;

import kotlin.jvm.internal.Intrinsics;

public final class LuckyTokenBonusTask implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Cast per variant in onUserEarnedReward, so it must be of the class that the variant selects,
     * else a ClassCastException is thrown.
     */
    public final Object activity;
    /**
     * Values outside 0 to 4 all take the WisconsinBadger5 branch.
     */
    public final int variant;

    public LuckyTokenBonusTask(androidx.appcompat.app.AppCompatActivity activity, int variant) {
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
                ArkansasLuckyForLife this$0 = (ArkansasLuckyForLife) activity;


                // Rejects a null activity before any counter or preference changes.
                Intrinsics.checkNotNullParameter(this$0, "this$0");

                // Mode 0 is Context.MODE_PRIVATE; the same file name and key appear in every
                // branch, so all these screens read and write one stored count.
                SharedPreferences preferences =
                        this$0.getSharedPreferences("tokenCount", 0);

                SharedPreferences.Editor editor = preferences.edit();

                // For example, a count of 5 becomes 8, and 8 is both what the text shows and what
                // is saved.
                this$0.tokens = this$0.tokens + 3;
                TextView t = this$0.getTokenText();
                String string = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                // Supplies the new count as the only format argument of token_string and sets the
                // result on the screen's token TextView.
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokens)}, 1, string, "format(format, *args)", t);

                editor.putInt("INT_KEY", this$0.tokens);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                break;
            }
            case 1: {
                IdahoLuckyForLife this$0 = (IdahoLuckyForLife) activity;
                int num = IdahoLuckyForLife.NONE;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences prefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();

                // IdahoLuckyForLife keeps its count in tokenCount instead of tokens; the steps
                // otherwise match variant 0.
                this$0.tokenCount = this$0.tokenCount + 3;
                TextView t = this$0.getTokenText();
                String text = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokenCount)}, 1, text, "format(format, *args)", t);

                editor.putInt("INT_KEY", this$0.tokenCount);
                editor.apply();
                break;
            }
            case 2: {
                MassachusettsLuckyForLife this$0 = (MassachusettsLuckyForLife) activity;
                int num = MassachusettsLuckyForLife.DEFAULT_SELECTION;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPreferences =
                        this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();

                // Same steps as variant 0, on the Massachusetts screen's tokens field.
                this$0.tokens = this$0.tokens + 3;
                TextView t = this$0.getTokenText();
                String s = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(s, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokens)}, 1, s, "format(format, *args)", t);

                edit.putInt("INT_KEY", this$0.tokens);
                edit.apply();
                break;
            }
            case 3: {
                NewMexicoPick3 this$0 = (NewMexicoPick3) activity;

                Intrinsics.checkNotNullParameter(this$0, "this$0");

                SharedPreferences sharead_prefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharead_prefs.edit();

                // NewMexicoPick3 also counts in tokenCount; the saved value under INT_KEY replaces
                // whatever any other screen stored there.
                this$0.tokenCount = this$0.tokenCount + 3;
                TextView t = this$0.getTokenText();
                String string = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokenCount)}, 1, string, "format(format, *args)", t);

                editor.putInt("INT_KEY", this$0.tokenCount);
                editor.apply();
                break;
            }
            case 4: {
                PuertoRicoPega3 this$0 = (PuertoRicoPega3) activity;

                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPrefs = this$0.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPrefs.edit();

                // Same steps on the PuertoRicoPega3 screen's tokenCount field.
                this$0.tokenCount = this$0.tokenCount + 3;
                TextView t = this$0.getTokenText();
                String text = this$0.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(this$0.tokenCount)}, 1, text, "format(format, *args)", t);

                edit1.putInt("INT_KEY", this$0.tokenCount);
                edit1.apply();
                break;
            }
            default: {
                // Taken for variant 5 and for any other value outside 0 to 4, including negative
                // ones.
                WisconsinBadger5 this$0 = (WisconsinBadger5) activity;
                int num = WisconsinBadger5.ZERO;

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
