/*
 * Grants three tokens when a rewarded ad reports an earned reward, for one of five game activities
 * picked by a variant number given at construction. The constructor stores the activity as an
 * untyped target. onUserEarnedReward casts that target according to variant, raises the activity's
 * token field by 3 and shows the new total in its token text view. It then saves the total under
 * INT_KEY in the tokenCount preferences file. Every branch runs the same steps in the same order,
 * differing only in the activity type and the name of its token field.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ColoradoLuckyForLife;
import com.brararel.lottousa.activities.IndianaCash4Life;
import com.brararel.lottousa.activities.MichiganKeno;
import com.brararel.lottousa.activities.NewYorkWin4;
import com.brararel.lottousa.activities.SouthCarolinaPick3;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusListener3 implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * 0 selects ColoradoLuckyForLife, 1 IndianaCash4Life, 2 MichiganKeno and 3 NewYorkWin4. Any
     * other value, negative ones included, falls through to SouthCarolinaPick3.
     */
    public final int variant;
    /**
     * Held as Object and cast in onUserEarnedReward. If the activity passed in is not the type
     * that variant selects, the cast throws ClassCastException, for example variant 2 with a
     * NewYorkWin4.
     */
    public final Object target;

    public TokenBonusListener3(androidx.appcompat.app.AppCompatActivity activity, int variant) {
        this.variant = variant;
        this.target = activity;
    }

    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem actionContext) {
        if (this.variant == 0) {
            ColoradoLuckyForLife colorado = (ColoradoLuckyForLife) this.target;
            int index = ColoradoLuckyForLife.DEFAULT_INDEX;
            Intrinsics.checkNotNullParameter(colorado, "this$0");
            // Mode 0 is Context.MODE_PRIVATE. The editor is opened before the count changes, but
            // nothing is stored until putInt and apply below.
            SharedPreferences.Editor edit = colorado.getSharedPreferences("tokenCount", 0).edit();
            // The count rises before the text and the stored value use it, so both show the new
            // total, for example 5 becomes 8.
            colorado.tokens += 3;
            TextView tokenText = colorado.getTokenText();
            String string = colorado.getString(R.string.token_string);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
            // Passed a one-element array holding the new count, the count 1 and the token_string
            // format, along with the token TextView to update.
            app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(colorado.tokens)}, 1, string, "format(format, *args)", tokenText);
            // Stored under INT_KEY in tokenCount, so any screen that reads that key from the same
            // file sees the new total. apply commits the write to memory at once and writes it to
            // disk in the background.
            edit.putInt("INT_KEY", colorado.tokens);
            edit.apply();
        } else if (this.variant == 1) {
            IndianaCash4Life indianaCash4Life = (IndianaCash4Life) this.target;
            int index = IndianaCash4Life.emptyIndex;
            Intrinsics.checkNotNullParameter(indianaCash4Life, "this$0");
            SharedPreferences.Editor edit = indianaCash4Life.getSharedPreferences("tokenCount", 0).edit();
            indianaCash4Life.tokenCount += 3;
            TextView tokenText = indianaCash4Life.getTokenText();
            String string = indianaCash4Life.getString(R.string.token_string);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
            app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(indianaCash4Life.tokenCount)}, 1, string, "format(format, *args)", tokenText);
            edit.putInt("INT_KEY", indianaCash4Life.tokenCount);
            edit.apply();
        } else if (this.variant == 2) {
            MichiganKeno michiganKeno = (MichiganKeno) this.target;
            Intrinsics.checkNotNullParameter(michiganKeno, "this$0");
            SharedPreferences.Editor edit = michiganKeno.getSharedPreferences("tokenCount", 0).edit();
            michiganKeno.tokens += 3;
            TextView tokenText = michiganKeno.getTokenText();
            String string = michiganKeno.getString(R.string.token_string);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
            app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(michiganKeno.tokens)}, 1, string, "format(format, *args)", tokenText);
            edit.putInt("INT_KEY", michiganKeno.tokens);
            edit.apply();
        } else if (this.variant == 3) {
            NewYorkWin4 newYork = (NewYorkWin4) this.target;
            Intrinsics.checkNotNullParameter(newYork, "this$0");
            SharedPreferences.Editor edit = newYork.getSharedPreferences("tokenCount", 0).edit();
            newYork.tokens += 3;
            TextView tokenText = newYork.getTokenText();
            String string = newYork.getString(R.string.token_string);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
            app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(newYork.tokens)}, 1, string, "format(format, *args)", tokenText);
            edit.putInt("INT_KEY", newYork.tokens);
            edit.apply();
        } else {
            SouthCarolinaPick3 southCarolinaPick3 = (SouthCarolinaPick3) this.target;
            Intrinsics.checkNotNullParameter(southCarolinaPick3, "this$0");
            SharedPreferences.Editor edit = southCarolinaPick3.getSharedPreferences("tokenCount", 0).edit();
            southCarolinaPick3.tokens += 3;
            TextView tokenText = southCarolinaPick3.getTokenText();
            String string = southCarolinaPick3.getString(R.string.token_string);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
            app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(southCarolinaPick3.tokens)}, 1, string, "format(format, *args)", tokenText);
            edit.putInt("INT_KEY", southCarolinaPick3.tokens);
            edit.apply();
        }
    }
}
