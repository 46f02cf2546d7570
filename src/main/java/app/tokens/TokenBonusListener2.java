/*
 * Grants a fixed bonus of three tokens when an ad reward is earned, for one of six activity types
 * chosen by variant. Each branch casts host to that activity, adds 3 to its token counter,
 * refreshes the token text through TextFormatter, and saves the new count in the "tokenCount"
 * preferences under "INT_KEY". All branches use the same preferences file and key, so the stored
 * count is whichever activity earned a reward last. The RewardItem passed in is never read; the
 * bonus is always 3, whatever amount the reward carries.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ColoradoLotto;
import com.brararel.lottousa.activities.IllinoisPick4;
import com.brararel.lottousa.activities.MichiganFantasy5;
import com.brararel.lottousa.activities.NewYorkTake5;
import com.brararel.lottousa.activities.SouthCarolinaLuckyForLife;
import com.brararel.lottousa.activities.WyomingLuckyForLife;

import com.google.android.gms.ads.rewarded.RewardItem;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;

final public class TokenBonusListener2
implements OnUserEarnedRewardListener {
    /**
     * Chooses the branch and thus the cast: 0 ColoradoLotto, 1 IllinoisPick4, 2 MichiganFantasy5,
     * 3 NewYorkTake5, 4 SouthCarolinaLuckyForLife, and any other value WyomingLuckyForLife.
     */
    final public int variant;
    /**
     * Held as Object and cast per branch, so it must be an instance of the activity that variant
     * selects, or the cast throws ClassCastException when the reward arrives.
     */
    final public Object host;

    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {

        switch (variant) {

            case 0: {

                var activity = (ColoradoLotto)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                // Counter is increased before it is formatted and saved, so the text and the
                // stored value both show the new total: 5 tokens become 8 in both places.
                activity.tokens                              += 3;
                // Passes the new count as the single format argument (the 1 is the argument
                // count), with the token_string resource as format and the activity's
                // getTokenText() as target.
                TextFormatter.setFormattedText(new Object[]{activity.tokens},
                                                  1,
                                       activity.getString(R.string.token_string),
                        "format(format, *args)",
                                                              activity.getTokenText());
                // apply() commits to memory at once and writes to disk in the background, so the
                // new count is readable from the preferences immediately even if the write has not
                // finished.
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                break;

            }
            case 1: {

                final var activity = (IllinoisPick4)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit =
                                           activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                // This activity's counter field is tokenCount, not tokens; the stored key is still
                // the shared "INT_KEY".
                activity.tokenCount                         += 3;
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount},
                                         1,
                               activity.getString(R.string.token_string),
                           "format(format, *args)",activity.getTokenText());
                edit.putInt("INT_KEY", activity.tokenCount);
                edit.apply();
                break;

            }
            case 2: {

                final var activity = (MichiganFantasy5)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit =
                                           activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                activity.tokenCount                         += 3;
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount},
                                         1,
                               activity.getString(R.string.token_string),
                           "format(format, *args)",activity.getTokenText());
                edit.putInt("INT_KEY", activity.tokenCount);
                edit.apply();
                break;

            }
            case 3: {

                final var activity = (NewYorkTake5)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit =
                        activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                activity.tokens                             += 3;
                TextFormatter.setFormattedText(new Object[]{activity.tokens},
                                  1,
                        activity.getString(R.string.token_string),
                        "format(format, *args)",activity.getTokenText());
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                break;

            }
            case 4: {

                final var activity = (SouthCarolinaLuckyForLife)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit =
                        activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                activity.tokens                             += 3;
                TextFormatter.setFormattedText(new Object[]{activity.tokens},
                                  1,
                        activity.getString(R.string.token_string),
                        "format(format, *args)",activity.getTokenText());
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                break;

            }
            // Catches every variant outside 0 to 4, including negatives: variant 5 or -1 both
            // treat host as WyomingLuckyForLife.
            default: {

                final var activity = (WyomingLuckyForLife)host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit =
                        activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit();
                activity.tokens                             += 3;
                TextFormatter.setFormattedText(new Object[]{activity.tokens},
                        1,
                        activity.getString(R.string.token_string),
                        "format(format, *args)",activity.getTokenText());
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                break;

            }
        }

    }
    /**
     * baseActivity must be the activity type matching i; nothing is checked here, and a mismatch
     * only surfaces as a ClassCastException in onUserEarnedReward.
     */
    public TokenBonusListener2(AppCompatActivity baseActivity, int i) {

        this.variant = i; this.host = baseActivity;

    }
}
