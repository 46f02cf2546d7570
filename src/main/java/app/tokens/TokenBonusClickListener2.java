/*
 * Gives the user of one of five activities three tokens when a rewarded ad reports an earned
 * reward. caseIndex picks which activity type target is cast to. Each branch raises that
 * activity's counter by three, shows the new count in its token text view through the token_string
 * resource, and saves the count. All branches write the same "INT_KEY" entry in the private
 * "tokenCount" preferences file, so whichever branch saves last decides the stored value.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ColoradoPick3;
import com.brararel.lottousa.activities.IndianaCash5;
import com.brararel.lottousa.activities.MichiganLotto47;
import com.brararel.lottousa.activities.NorthCarolinaCash5;
import com.brararel.lottousa.activities.SouthCarolinaPick4;

import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds three tokens to the target activity, refreshes its token text and stores the new count.
 */
public final class TokenBonusClickListener2 implements OnUserEarnedRewardListener {

    /** Selects which activity type {@link #target} is. */
    public final int caseIndex;

    /**
     * Held as Object and cast in onUserEarnedReward; its real type must match caseIndex or the
     * cast throws ClassCastException.
     */
    public final Object target;

    /**
     * The activity and caseIndex must agree: 0 is ColoradoPick3, 1 is IndianaCash5, 2 is
     * MichiganLotto47, 3 is NorthCarolinaCash5, and any other value is SouthCarolinaPick4.
     */
    public TokenBonusClickListener2(AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = activity;
    }

    /**
     * The RewardItem is not read, so the reward amount and type reported by the ad do not change
     * the three tokens added.
     */
    @Override
    public final void onUserEarnedReward(RewardItem item) {
        Object obj = this.target;
        switch (this.caseIndex) {
            case 0: {
                ColoradoPick3 colorado = (ColoradoPick3) obj;
                final int DEFAULT_INDEX = ColoradoPick3.DEFAULT_INDEX;
                // Fails fast if target is null, before the preferences or the counter are touched.
                Intrinsics.checkNotNullParameter(colorado, "this$0");
                // Mode 0 is Context.MODE_PRIVATE; the editor is opened before the increment, but
                // nothing is saved until apply below.
                SharedPreferences.Editor edit = colorado.getSharedPreferences("tokenCount", 0).edit();
                // Adds a fixed three: with 5 tokens the counter becomes 8, and 8 is both shown and
                // saved.
                colorado.tokens = colorado.tokens + 3;
                TextView textView = colorado.getTokenText();
                String format = colorado.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // The new count is the single format argument, so the text matches the value saved
                // next.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(colorado.tokens)}, 1, format, "format(format, *args)", textView);
                edit.putInt("INT_KEY", colorado.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so this method does not wait for storage.
                edit.apply();
                return;
            }
            case 1: {
                IndianaCash5 indianaC5 = (IndianaCash5) obj;
                Intrinsics.checkNotNullParameter(indianaC5, "this$0");
                SharedPreferences.Editor edit = indianaC5.getSharedPreferences("tokenCount", 0).edit();
                indianaC5.tokens = indianaC5.tokens + 3;
                TextView textView = indianaC5.getTokenText();
                String format = indianaC5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(indianaC5.tokens)}, 1, format, "format(format, *args)", textView);
                edit.putInt("INT_KEY", indianaC5.tokens);
                edit.apply();
                return;
            }
            case 2: {
                MichiganLotto47 michiganLotto = (MichiganLotto47) obj;
                final int index = MichiganLotto47.zeroValue;
                Intrinsics.checkNotNullParameter(michiganLotto, "this$0");
                SharedPreferences.Editor edit = michiganLotto.getSharedPreferences("tokenCount", 0).edit();
                michiganLotto.tokens = michiganLotto.tokens + 3;
                TextView textView = michiganLotto.getTokenText();
                String format = michiganLotto.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(michiganLotto.tokens)}, 1, format, "format(format, *args)", textView);
                edit.putInt("INT_KEY", michiganLotto.tokens);
                edit.apply();
                return;
            }
            case 3: {
                NorthCarolinaCash5 northCarolinaC5 = (NorthCarolinaCash5) obj;
                final int DEFAULT_VALUE = NorthCarolinaCash5.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(northCarolinaC5, "this$0");
                SharedPreferences.Editor edit = northCarolinaC5.getSharedPreferences("tokenCount", 0).edit();
                // This activity keeps its count in tokenCount rather than tokens, as does
                // SouthCarolinaPick4.
                northCarolinaC5.tokenCount = northCarolinaC5.tokenCount + 3;
                TextView textView = northCarolinaC5.getTokenText();
                String format = northCarolinaC5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(northCarolinaC5.tokenCount)}, 1, format, "format(format, *args)", textView);
                edit.putInt("INT_KEY", northCarolinaC5.tokenCount);
                edit.apply();
                return;
            }
            // Catches every caseIndex other than 0 to 3, including negative values.
            default: {
                SouthCarolinaPick4 southCarolinaPick4 = (SouthCarolinaPick4) obj;
                Intrinsics.checkNotNullParameter(southCarolinaPick4, "this$0");
                SharedPreferences.Editor edit = southCarolinaPick4.getSharedPreferences("tokenCount", 0).edit();
                southCarolinaPick4.tokenCount = southCarolinaPick4.tokenCount + 3;
                TextView textView = southCarolinaPick4.getTokenText();
                String format = southCarolinaPick4.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(southCarolinaPick4.tokenCount)}, 1, format, "format(format, *args)", textView);
                edit.putInt("INT_KEY", southCarolinaPick4.tokenCount);
                edit.apply();
                return;
            }
        }
    }
}
