/*
 * Credits rewarded-ad tokens on one of six lottery screens. The screen is picked by screenIndex
 * and reached by casting owner. Each branch adds 3 to that screen's counter, redraws its token
 * label from the token_string format, then saves the new count in the "tokenCount" preferences
 * under "INT_KEY". The branches differ only in the activity class and in whether the counter field
 * is tokens or tokenCount.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaPick3;
import com.brararel.lottousa.activities.GeorgiaJumboBucksLotto;
import com.brararel.lottousa.activities.MarylandBonusMatch5;
import com.brararel.lottousa.activities.NewJerseyCash5;
import com.brararel.lottousa.activities.PennsylvaniaTreasureHunt;
import com.brararel.lottousa.activities.WestVirginiaCash25;

import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;

public final class TokenCreditHandler implements OnUserEarnedRewardListener {
    /**
     * This selects the cast in onUserEarnedReward: 0 ArizonaPick3, 1 GeorgiaJumboBucksLotto, 2
     * MarylandBonusMatch5, 3 NewJerseyCash5, 4 PennsylvaniaTreasureHunt, and any other value
     * WestVirginiaCash25.
     */
    public final int screenIndex;
    /**
     * This is held as Object and cast per branch. It must be an instance of the class that
     * screenIndex selects, or the cast throws ClassCastException when the reward arrives.
     */
    public final Object owner;

    public TokenCreditHandler(AppCompatActivity activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    /**
     * The credit is always 3 and the RewardItem's contents are not read. The counter is raised
     * first, then the label, then storage, so the label and the stored value always match.
     */
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (screenIndex) {
            case 0: {
                ArizonaPick3 activity = (ArizonaPick3) owner;

                // This fails fast when owner is null, before any counter or view is touched.
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Mode 0 is Context.MODE_PRIVATE. Every branch writes the same store and key, so
                // the saved value is the count of whichever screen was credited last.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Worked example: a count of 5 becomes 8, and both the label and the stored
                // INT_KEY then show 8.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // The new count is the single argument given to TextFormatter, along with the
                // localized token_string format and the target label.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the UI thread is not blocked.
                editor.apply();
                break;
            }
            case 1: {
                GeorgiaJumboBucksLotto activity = (GeorgiaJumboBucksLotto) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // This screen keeps its counter in tokenCount rather than tokens; the steps are
                // otherwise those of case 0.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            case 2: {
                MarylandBonusMatch5 activity = (MarylandBonusMatch5) owner;
                int value = MarylandBonusMatch5.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // This is the same credit of 3 applied to MarylandBonusMatch5's tokenCount.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            case 3: {
                NewJerseyCash5 activity = (NewJerseyCash5) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // NewJerseyCash5 uses the tokens field, as case 0 does.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            case 4: {
                PennsylvaniaTreasureHunt activity = (PennsylvaniaTreasureHunt) owner;
                int value = PennsylvaniaTreasureHunt.ZERO;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // PennsylvaniaTreasureHunt keeps its counter in tokenCount.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            default: {
                // This branch is reached for index 5 and for every unlisted value, including
                // negatives, so owner must then be a WestVirginiaCash25.
                WestVirginiaCash25 activity = (WestVirginiaCash25) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
        }
    }
}
