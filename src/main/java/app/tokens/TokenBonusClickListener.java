/*
 * Grants three tokens when a rewarded ad reports an earned reward. The listener keeps one activity
 * and a case number from its constructor. The switch on that number casts the activity to the
 * matching screen type, adds 3 to its tokens field, shows the new count in its token text view
 * through the token_string format, and writes the count to the private preferences file
 * "tokenCount" under "INT_KEY". All six branches use the same file and key.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ColoradoCash5;
import com.brararel.lottousa.activities.IllinoisPick3;
import com.brararel.lottousa.activities.MichiganDaily4;
import com.brararel.lottousa.activities.NewYorkPick10;
import com.brararel.lottousa.activities.SouthCarolinaCash5;
import com.brararel.lottousa.activities.WyomingCowboyDraw;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusClickListener implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Values 0 to 4 pick a specific screen type; every other value, including a negative one, goes
     * to the default branch.
     */
    public final int caseIndex;
    /**
     * Held as Object and cast back in each branch, so the activity passed in must be the type its
     * case expects, or the cast throws ClassCastException.
     */
    public final Object target;

    public TokenBonusClickListener(androidx.appcompat.app.AppCompatActivity activity, int i) {
        this.caseIndex = i;
        this.target = activity;
    }

    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem item) {
        switch (caseIndex) {
            // Example: with tokens at 5, this branch raises it to 8, fills the text from
            // token_string with 8 as the only argument, and stores 8.
            case 0: {
                ColoradoCash5 cc5 = (ColoradoCash5) this.target;
                Intrinsics.checkNotNullParameter(cc5, "this$0");
                // Mode 0 is Context.MODE_PRIVATE, so the stored count is visible only to this app.
                SharedPreferences sp = cc5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                // The count is raised before both the view update and the write, so both use the
                // new value.
                cc5.tokens += 3;
                TextView tv = cc5.getTokenText();
                String format = cc5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // The formatter gets a one-element array holding the updated count, together with
                // the format string and the view to update.
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(cc5.tokens)}, 1, format, "format(format, *args)", tv);
                // Every screen writes this same key, so this replaces whatever count another
                // screen saved last.
                editor.putInt("INT_KEY", cc5.tokens);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, without reporting a failure.
                editor.apply();
                break;
            }
            case 1: {
                // Cases 1 to 4 repeat the steps of case 0 unchanged, except for the screen type
                // the activity is cast to.
                IllinoisPick3 ip3 = (IllinoisPick3) this.target;
                Intrinsics.checkNotNullParameter(ip3, "this$0");
                SharedPreferences sp = ip3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                ip3.tokens += 3;
                TextView tv = ip3.getTokenText();
                String format = ip3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(ip3.tokens)}, 1, format, "format(format, *args)", tv);
                editor.putInt("INT_KEY", ip3.tokens);
                editor.apply();
                break;
            }
            case 2: {
                MichiganDaily4 md4 = (MichiganDaily4) this.target;
                int i = MichiganDaily4.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(md4, "this$0");
                SharedPreferences sp = md4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                md4.tokens += 3;
                TextView tv = md4.getTokenText();
                String format = md4.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(md4.tokens)}, 1, format, "format(format, *args)", tv);
                editor.putInt("INT_KEY", md4.tokens);
                editor.apply();
                break;
            }
            case 3: {
                NewYorkPick10 ny10 = (NewYorkPick10) this.target;
                Intrinsics.checkNotNullParameter(ny10, "this$0");
                SharedPreferences sp = ny10.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                ny10.tokens += 3;
                TextView tv = ny10.getTokenText();
                String format = ny10.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(ny10.tokens)}, 1, format, "format(format, *args)", tv);
                editor.putInt("INT_KEY", ny10.tokens);
                editor.apply();
                break;
            }
            case 4: {
                SouthCarolinaCash5 sc5 = (SouthCarolinaCash5) this.target;
                int i = SouthCarolinaCash5.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(sc5, "this$0");
                SharedPreferences sp = sc5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                sc5.tokens += 3;
                TextView tv = sc5.getTokenText();
                String format = sc5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(sc5.tokens)}, 1, format, "format(format, *args)", tv);
                editor.putInt("INT_KEY", sc5.tokens);
                editor.apply();
                break;
            }
            default: {
                // Any caseIndex outside 0 to 4 lands here, so the activity must then be a
                // WyomingCowboyDraw.
                WyomingCowboyDraw wcd = (WyomingCowboyDraw) this.target;
                int i = WyomingCowboyDraw.ZERO;
                Intrinsics.checkNotNullParameter(wcd, "this$0");
                SharedPreferences sp = wcd.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sp.edit();
                wcd.tokens += 3;
                TextView tv = wcd.getTokenText();
                String format = wcd.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(wcd.tokens)}, 1, format, "format(format, *args)", tv);
                editor.putInt("INT_KEY", wcd.tokens);
                editor.apply();
                break;
            }
        }
    }
}
