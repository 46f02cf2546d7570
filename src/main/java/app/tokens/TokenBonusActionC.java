/*
 * Rewarded-ad listener that credits one of five game activities, selected by the bonus number
 * stored with the activity. On an earned reward, onUserEarnedReward casts the activity to the
 * selected class and adds three to its counter field. It then refreshes the token label through
 * TextFormatter and saves the new total in the "tokenCount" preferences under "INT_KEY". The
 * RewardItem argument is unused, so every reward credits exactly three.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.GeorgiaCash4;
import com.brararel.lottousa.activities.MaineLuckyForLife;
import com.brararel.lottousa.activities.NewHampshireMegabucksPlus;
import com.brararel.lottousa.activities.PennsylvaniaPick2;
import com.brararel.lottousa.activities.WashingtonHit5;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds three tokens to the activity's token count, shows the new count and stores it.
 */
public final class TokenBonusActionC implements OnUserEarnedRewardListener {

    /**
     * Kept as Object and cast inside the chosen case. If the activity's class differs from the one
     * bonus picks, the cast throws ClassCastException.
     */
    public final Object activity;
    /**
     * 0 selects GeorgiaCash4, 1 MaineLuckyForLife, 2 NewHampshireMegabucksPlus, 3
     * PennsylvaniaPick2, and any other value WashingtonHit5.
     */
    public final int bonus;

    public TokenBonusActionC(AppCompatActivity activity,
                             int bonus) {
        this.activity = activity;
        this.bonus = bonus;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // The first three cases raise a field named tokens; PennsylvaniaPick2 and WashingtonHit5
        // raise tokenCount.
        switch (bonus) {


            case 0: {
                final GeorgiaCash4 georgiaCash4 = (GeorgiaCash4) activity;
                // A null activity gets through the cast and fails here, leaving the counter and
                // preferences unchanged.
                Intrinsics.checkNotNullParameter(georgiaCash4, "this$0");
                // Mode 0 is Context.MODE_PRIVATE. All cases open this same file.
                SharedPreferences sharedPrefs = georgiaCash4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // For example, 12 becomes 15. The sum wraps negative if the counter is within
                // three of Integer.MAX_VALUE.
                georgiaCash4.tokens = georgiaCash4.tokens + 3;
                TextView shared = georgiaCash4.getTokenText();

                String str = georgiaCash4.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                // The one-element array carries the already-raised counter, so the label and the
                // stored value agree.
                TextFormatter.setFormattedText(new Object[]{georgiaCash4.tokens}, 1, str, "format(format, *args)", shared);

                // The key is the same in every case, so a later reward in another activity
                // replaces this saved count.
                editor.putInt("INT_KEY", georgiaCash4.tokens);
                // apply updates the preferences in memory at once and writes them to disk in the
                // background.
                editor.apply();
                break;
            }

            case 1: {
                final MaineLuckyForLife maineLuckyForLife = (MaineLuckyForLife) activity;
                Intrinsics.checkNotNullParameter(maineLuckyForLife, "this$0");
                SharedPreferences sharedPrefs = maineLuckyForLife.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                maineLuckyForLife.tokens = maineLuckyForLife.tokens + 3;
                TextView shared = maineLuckyForLife.getTokenText();

                String str = maineLuckyForLife.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{maineLuckyForLife.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", maineLuckyForLife.tokens);
                editor.apply();
                break;
            }

            case 2: {
                final NewHampshireMegabucksPlus newHampshireMegabucksPlus = (NewHampshireMegabucksPlus) activity;
                Intrinsics.checkNotNullParameter(newHampshireMegabucksPlus, "this$0");
                SharedPreferences sharedPrefs = newHampshireMegabucksPlus.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                newHampshireMegabucksPlus.tokens = newHampshireMegabucksPlus.tokens + 3;
                TextView shared = newHampshireMegabucksPlus.getTokenText();

                String str = newHampshireMegabucksPlus.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{newHampshireMegabucksPlus.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", newHampshireMegabucksPlus.tokens);
                editor.apply();
                break;
            }

            case 3: {
                final PennsylvaniaPick2 pennsylvaniaPick2 = (PennsylvaniaPick2) activity;
                int defaultIndex = PennsylvaniaPick2.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(pennsylvaniaPick2, "this$0");
                SharedPreferences sharedPrefs = pennsylvaniaPick2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // PennsylvaniaPick2 keeps its count in tokenCount instead of tokens.
                pennsylvaniaPick2.tokenCount = pennsylvaniaPick2.tokenCount + 3;
                TextView shared = pennsylvaniaPick2.getTokenText();

                String str = pennsylvaniaPick2.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{pennsylvaniaPick2.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", pennsylvaniaPick2.tokenCount);
                editor.apply();
                break;
            }

            // Every bonus outside 0 to 3, negatives included, lands here and requires a
            // WashingtonHit5.
            default: {
                final WashingtonHit5 washingtonHit5 = (WashingtonHit5) activity;
                Intrinsics.checkNotNullParameter(washingtonHit5, "this$0");
                SharedPreferences sharedPrefs = washingtonHit5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                washingtonHit5.tokenCount = washingtonHit5.tokenCount + 3;
                TextView shared = washingtonHit5.getTokenText();

                String str = washingtonHit5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{washingtonHit5.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", washingtonHit5.tokenCount);
                editor.apply();
                break;
            }
        }
    }
}
