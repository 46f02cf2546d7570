/*
 * Grants three tokens when the Google Mobile Ads reward listener reports an earned reward, for one
 * of five lottery activities. The constructor keeps the activity and a type code.
 * onUserEarnedReward switches on that code, casts the stored activity to the matching class and
 * raises its counter. It then writes the new count into the activity's token label using the
 * token_string resource and saves the count under INT_KEY in the tokenCount preferences.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutLotto;
import com.brararel.lottousa.activities.IndianaDaily4;
import com.brararel.lottousa.activities.MinnesotaDaily3;
import com.brararel.lottousa.activities.NorthCarolinaPick3;
import com.brararel.lottousa.activities.SouthDakotaLottoAmerica;

import kotlin.jvm.internal.Intrinsics;

public final class TokenRewardCallback implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Selects the branch in onUserEarnedReward: 0 is ConnecticutLotto, 1 IndianaDaily4, 2
     * MinnesotaDaily3, 3 NorthCarolinaPick3, and any other value SouthDakotaLottoAmerica.
     */
    public final int activityType;
    /**
     * Held as Object and cast in each branch, so it must be an instance of the class that
     * activityType picks, or the cast throws ClassCastException.
     */
    public final Object host;

    /**
     * Accepts any AppCompatActivity; a mismatch with activityType shows up only when a reward
     * arrives.
     */
    public TokenRewardCallback(androidx.appcompat.app.AppCompatActivity activity, int activityType) {
        this.activityType = activityType;
        this.host = activity;
    }

    // Adds three tokens to the host activity's counter, refreshes its label and saves the count
    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem actionContext) {
        // Each branch returns after saving, so exactly one activity is updated per reward.
        switch (this.activityType) {
            case 0:
                ConnecticutLotto connecticutLotto = (ConnecticutLotto) this.host;
                Intrinsics.checkNotNullParameter(connecticutLotto, "this$0");
                // Mode 0 is Context.MODE_PRIVATE, and every branch uses the same file name and the
                // key INT_KEY, so all five activities save into one shared preference slot.
                SharedPreferences.Editor connecticutEditor = connecticutLotto.getSharedPreferences("tokenCount", 0).edit();
                // Example: a counter of 5 becomes 8, then the label is formatted with 8 and 8 is
                // stored.
                connecticutLotto.tokenCount += 3;
                TextView connecticutText = connecticutLotto.getTokenText();
                String connecticutFormat = connecticutLotto.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(connecticutFormat, "getString(R.string.token_string)");
                // The count goes in as the only element of a one-element argument array, matching
                // the 1 passed beside it.
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(connecticutLotto.tokenCount)}, 1, connecticutFormat, "format(format, *args)", connecticutText);
                connecticutEditor.putInt("INT_KEY", connecticutLotto.tokenCount);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the callback does not wait on storage.
                connecticutEditor.apply();
                return;
            case 1:
                IndianaDaily4 indianaDaily4 = (IndianaDaily4) this.host;
                int defaultIndex = IndianaDaily4.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(indianaDaily4, "this$0");
                SharedPreferences.Editor indianaEditor = indianaDaily4.getSharedPreferences("tokenCount", 0).edit();
                indianaDaily4.tokenCount += 3;
                TextView indianaText = indianaDaily4.getTokenText();
                String indianaFormat = indianaDaily4.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(indianaFormat, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(indianaDaily4.tokenCount)}, 1, indianaFormat, "format(format, *args)", indianaText);
                indianaEditor.putInt("INT_KEY", indianaDaily4.tokenCount);
                indianaEditor.apply();
                return;
            case 2:
                MinnesotaDaily3 minnesotaDaily3 = (MinnesotaDaily3) this.host;
                Intrinsics.checkNotNullParameter(minnesotaDaily3, "this$0");
                SharedPreferences.Editor minnesotaEditor = minnesotaDaily3.getSharedPreferences("tokenCount", 0).edit();
                // MinnesotaDaily3 keeps its counter in a field named tokens rather than
                // tokenCount, and NorthCarolinaPick3 does the same.
                minnesotaDaily3.tokens += 3;
                TextView minnesotaText = minnesotaDaily3.getTokenText();
                String minnesotaFormat = minnesotaDaily3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(minnesotaFormat, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(minnesotaDaily3.tokens)}, 1, minnesotaFormat, "format(format, *args)", minnesotaText);
                minnesotaEditor.putInt("INT_KEY", minnesotaDaily3.tokens);
                minnesotaEditor.apply();
                return;
            case 3:
                NorthCarolinaPick3 northCarolinaPick3 = (NorthCarolinaPick3) this.host;
                int defaultValue = NorthCarolinaPick3.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(northCarolinaPick3, "this$0");
                SharedPreferences.Editor northCarolinaEditor = northCarolinaPick3.getSharedPreferences("tokenCount", 0).edit();
                northCarolinaPick3.tokens += 3;
                TextView northCarolinaText = northCarolinaPick3.getTokenText();
                String northCarolinaFormat = northCarolinaPick3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(northCarolinaFormat, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(northCarolinaPick3.tokens)}, 1, northCarolinaFormat, "format(format, *args)", northCarolinaText);
                northCarolinaEditor.putInt("INT_KEY", northCarolinaPick3.tokens);
                northCarolinaEditor.apply();
                return;
            default:
                // This branch covers every code other than 0 to 3, including negative ones.
                SouthDakotaLottoAmerica southDakotaLottoAmerica = (SouthDakotaLottoAmerica) this.host;
                int southDakotaDefault = SouthDakotaLottoAmerica.defaultValue;
                Intrinsics.checkNotNullParameter(southDakotaLottoAmerica, "this$0");
                SharedPreferences.Editor southDakotaEditor = southDakotaLottoAmerica.getSharedPreferences("tokenCount", 0).edit();
                southDakotaLottoAmerica.tokenCount += 3;
                TextView southDakotaText = southDakotaLottoAmerica.getTokenText();
                String southDakotaFormat = southDakotaLottoAmerica.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(southDakotaFormat, "getString(R.string.token_string)");
                app.text.TextFormatter.setFormattedText(new Object[]{Integer.valueOf(southDakotaLottoAmerica.tokenCount)}, 1, southDakotaFormat, "format(format, *args)", southDakotaText);
                southDakotaEditor.putInt("INT_KEY", southDakotaLottoAmerica.tokenCount);
                southDakotaEditor.apply();
                return;
        }
    }
}
