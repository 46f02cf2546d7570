/*
 * Rewarded-ad listener that credits one of five game activities, chosen by the bonus number passed
 * in with the activity. On an earned reward, the activity is cast to its class and its counter
 * field is raised by three. The label is then redrawn through TextFormatter and the total is saved
 * to the "tokenCount" preferences under "INT_KEY". The RewardItem is ignored, so the credit does
 * not depend on the reward's amount or type.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC3;
import com.brararel.lottousa.activities.KansasPick3;
import com.brararel.lottousa.activities.MissouriPick3;
import com.brararel.lottousa.activities.OhioPick5;
import com.brararel.lottousa.activities.TexasPick3;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adds three tokens to the activity's token count, shows the new count and stores it.
 */
public final class TokenBonusActionB implements OnUserEarnedRewardListener {

    /**
     * Held as Object and cast per case. A mismatch between this activity and the class chosen by
     * bonus raises ClassCastException inside the reward callback.
     */
    public final Object activity;
    /**
     * 0 selects DistrictOfColumbiaDC3, 1 KansasPick3, 2 MissouriPick3, 3 OhioPick5, and every
     * other value TexasPick3.
     */
    public final int bonus;

    public TokenBonusActionB(AppCompatActivity activity,
                            int bonus) {
        this.activity = activity;
        this.bonus = bonus;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // Each case touches only its own activity's counter. The first three use the tokens field;
        // OhioPick5 and TexasPick3 use tokenCount.
        switch (bonus) {

            case 0: {
                final DistrictOfColumbiaDC3 districtOfColumbiaDC3 = (DistrictOfColumbiaDC3) activity;

                // A null activity survives the cast and fails here, before preferences or the
                // counter change.
                Intrinsics.checkNotNullParameter(districtOfColumbiaDC3, "this$0");
                // Mode 0 is Context.MODE_PRIVATE. The file name is the same one the other cases
                // open.
                SharedPreferences sharedPrefs = districtOfColumbiaDC3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                    // For example, a counter of 0 becomes 3. The addition is unchecked, so values
                    // near Integer.MAX_VALUE wrap negative.
                    districtOfColumbiaDC3.tokens = districtOfColumbiaDC3.tokens + 3;
                    TextView shared = districtOfColumbiaDC3.getTokenText();

                    String str = districtOfColumbiaDC3.getString(R.string.token_string);
                    Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                    // One argument, the raised counter, goes with the token format string to
                    // TextFormatter for the label.
                    TextFormatter.setFormattedText(new Object[]{districtOfColumbiaDC3.tokens}, 1, str, "format(format, *args)", shared);

                    // All cases share this key, so the saved count always comes from the activity
                    // rewarded most recently.
                    editor.putInt("INT_KEY", districtOfColumbiaDC3.tokens);
                    // apply commits to memory immediately and persists asynchronously, keeping
                    // disk work off the calling thread.
                    editor.apply();
                break;
            }

            case 1: {
                final KansasPick3 kansasPick3 = (KansasPick3) activity;
                Intrinsics.checkNotNullParameter(kansasPick3, "this$0");
                SharedPreferences sharedPrefs = kansasPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                    kansasPick3.tokens = kansasPick3.tokens + 3;
                    TextView shared = kansasPick3.getTokenText();
                    String str = kansasPick3.getString(R.string.token_string);
                    Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                    TextFormatter.setFormattedText(new Object[]{kansasPick3.tokens}, 1, str, "format(format, *args)", shared);
                    editor.putInt("INT_KEY", kansasPick3.tokens);
                    editor.apply();
                break;
            }

            case 2: {
                final MissouriPick3 missouriPick3 = (MissouriPick3) activity;
                Intrinsics.checkNotNullParameter(missouriPick3, "this$0");
                SharedPreferences sharedPrefs = missouriPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                missouriPick3.tokens = missouriPick3.tokens + 3;
                TextView shared = missouriPick3.getTokenText();

                String str = missouriPick3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{missouriPick3.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", missouriPick3.tokens);
                editor.apply();
                break;
            }

            case 3: {
                final OhioPick5 ohioPick5 = (OhioPick5) activity;
                int defaultIndex = OhioPick5.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(ohioPick5, "this$0");
                SharedPreferences sharedPrefs = ohioPick5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                ohioPick5.tokenCount = ohioPick5.tokenCount + 3;
                TextView shared = ohioPick5.getTokenText();

                String str = ohioPick5.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{ohioPick5.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", ohioPick5.tokenCount);
                editor.apply();
                break;
            }

            // Any bonus other than 0 to 3, negative or large, ends here and expects a TexasPick3.
            default: {
                final TexasPick3 texasPick3 = (TexasPick3) activity;
                Intrinsics.checkNotNullParameter(texasPick3, "this$0");
                SharedPreferences sharedPrefs = texasPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                texasPick3.tokenCount = texasPick3.tokenCount + 3;
                TextView shared = texasPick3.getTokenText();

                String str = texasPick3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{texasPick3.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", texasPick3.tokenCount);
                editor.apply();
                break;
            }

        }
    }
}
