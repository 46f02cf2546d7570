/*
 * Rewarded-ad listener that credits one of six game activities, chosen by the bonus number given
 * with the activity. When the ad SDK reports an earned reward, onUserEarnedReward casts the stored
 * activity to the class for that number. It raises that activity's own counter field by three,
 * refreshes its token label through TextFormatter and saves the total to shared preferences. The
 * RewardItem argument is never read, so the credit is three whatever amount the reward carries.
 * The counter is not reloaded from preferences first, so the in-memory field is the base that is
 * raised.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaThePick;
import com.brararel.lottousa.activities.Idaho2By2;
import com.brararel.lottousa.activities.MarylandCash4Life;
import com.brararel.lottousa.activities.NewJerseyPick3;
import com.brararel.lottousa.activities.Powerball;
import com.brararel.lottousa.activities.WestVirginiaDaily3;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds three tokens to the activity's token count, shows the new count and stores it.
 */
public final class TokenBonusAction implements OnUserEarnedRewardListener {

    /**
     * Stored as Object and cast in each case. An activity whose class does not match the case
     * chosen by bonus throws ClassCastException when the reward arrives.
     */
    public final Object activity;
    /**
     * Picks the activity class: 0 is ArizonaThePick, 1 Idaho2By2, 2 MarylandCash4Life, 3
     * NewJerseyPick3, 4 Powerball, and any other value, negatives included, WestVirginiaDaily3.
     */
    public final int bonus;

    public TokenBonusAction(AppCompatActivity activity,
                            int bonus) {
        this.activity = activity;
        this.bonus = bonus;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (bonus) {

            case 0: {
                final ArizonaThePick arizonaThePick = (ArizonaThePick) activity;
                // A null activity passes the cast and is stopped here with an exception, before
                // any preference or counter is touched.
                Intrinsics.checkNotNullParameter(arizonaThePick, "this$0");
                // Mode 0 is Context.MODE_PRIVATE. Every case in this file opens the same
                // "tokenCount" file.
                SharedPreferences sharedPrefs = arizonaThePick.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // For example, 5 tokens become 8. This is plain int addition, so a count near
                // Integer.MAX_VALUE wraps to a negative number.
                arizonaThePick.tokens = arizonaThePick.tokens + 3;
                TextView tokenText = arizonaThePick.getTokenText();
                String tokenString = arizonaThePick.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(tokenString, "getString(R.string.token_string)");
                // The new count is the single element of the argument array and is read after the
                // field update, so the label gets the raised total.
                TextFormatter.setFormattedText(new Object[]{arizonaThePick.tokens}, 1, tokenString, "format(format, *args)", tokenText);
                // Every case writes the same "INT_KEY" key, so the stored value is the count of
                // whichever activity was rewarded last.
                editor.putInt("INT_KEY", arizonaThePick.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the reward callback is not blocked on storage.
                editor.apply();
                break;
            }

            case 1: {
                final Idaho2By2 idaho2By2 = (Idaho2By2) activity;
                Intrinsics.checkNotNullParameter(idaho2By2, "this$0");
                SharedPreferences sharedPrefs = idaho2By2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Idaho2By2 keeps its counter in tokenCount rather than tokens. The steps are
                // otherwise those of case 0.
                idaho2By2.tokenCount = idaho2By2.tokenCount + 3;
                TextView shared = idaho2By2.getTokenText();

                String str = idaho2By2.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{ idaho2By2.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", idaho2By2.tokenCount);
                editor.apply();
                break;
            }

            // Same steps for MarylandCash4Life, which also counts in tokenCount.
            case 2: {
                final MarylandCash4Life marylandCash4Life = (MarylandCash4Life) activity;
                Intrinsics.checkNotNullParameter(marylandCash4Life, "this$0");
                SharedPreferences sharedPrefs = marylandCash4Life.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                marylandCash4Life.tokenCount = marylandCash4Life.tokenCount + 3;
                TextView shared = marylandCash4Life.getTokenText();

                String str = marylandCash4Life.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{marylandCash4Life.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", marylandCash4Life.tokenCount);
                editor.apply();
                break;
            }

            case 3: {
                final NewJerseyPick3 newJerseyPick3 = (NewJerseyPick3) activity;
                Intrinsics.checkNotNullParameter(newJerseyPick3, "this$0");
                SharedPreferences sharedPrefs = newJerseyPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                newJerseyPick3.tokens = newJerseyPick3.tokens + 3;
                TextView shared = newJerseyPick3.getTokenText();

                String str = newJerseyPick3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{newJerseyPick3.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", newJerseyPick3.tokens);
                editor.apply();
                break;
            }

            case 4: {
                final Powerball powerball = (Powerball) activity;
                Intrinsics.checkNotNullParameter(powerball, "this$0");
                SharedPreferences sharedPrefs = powerball.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                powerball.tokens = powerball.tokens + 3;
                TextView shared = powerball.getTokenText();

                String str = powerball.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{powerball.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", powerball.tokens);
                editor.apply();
                break;
            }

            // Reached for every bonus outside 0 to 4, so an unexpected bonus casts the activity to
            // WestVirginiaDaily3.
            default: {
                final WestVirginiaDaily3 westVirginiaDaily3 = (WestVirginiaDaily3) activity;
                Intrinsics.checkNotNullParameter(westVirginiaDaily3, "this$0");
                SharedPreferences sharedPrefs = westVirginiaDaily3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                westVirginiaDaily3.tokens = westVirginiaDaily3.tokens + 3;
                TextView shared = westVirginiaDaily3.getTokenText();

                String str = westVirginiaDaily3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{westVirginiaDaily3.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", westVirginiaDaily3.tokens);
                editor.apply();
                break;
            }

        }
    }
}
