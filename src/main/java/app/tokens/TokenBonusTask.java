/*
 * Credits three tokens to one of five lottery screens when a rewarded ad pays out. The constructor
 * records the screen and an integer that picks its type. When the ad SDK reports the reward,
 * onUserEarnedReward casts the stored activity to the matching screen class, raises that screen's
 * in-memory count, redraws its token label from the token_string resource and saves the count.
 * Every branch writes to the same preferences file "tokenCount" under the same key "INT_KEY", so
 * each credit overwrites that one stored value with the crediting screen's count.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutLuckyForLife;
import com.brararel.lottousa.activities.IndianaHoosierLotto;
import com.brararel.lottousa.activities.MinnesotaGopher5;
import com.brararel.lottousa.activities.NorthCarolinaPick4;
import com.brararel.lottousa.activities.TennesseeCash;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusTask implements OnUserEarnedRewardListener {
    /**
     * Picks the branch: 0 is ConnecticutLuckyForLife, 1 IndianaHoosierLotto, 2 MinnesotaGopher5, 3
     * NorthCarolinaPick4, and any other value TennesseeCash. It must match the runtime type of
     * activity, or the cast in that branch throws ClassCastException.
     */
    public final int activityType;
    /**
     * Held as Object and cast in each branch; the constructor only accepts an AppCompatActivity.
     */
    public final Object activity;

    public TokenBonusTask(AppCompatActivity activity, int activityType) {
        this.activityType = activityType;
        this.activity = activity;
    }

    // Adds three tokens to the activity chosen by activityType, shows and stores the new count.
    @Override
    public final void onUserEarnedReward(RewardItem item) {
        // No range check is made: negative values and values above 3 both fall into the
        // TennesseeCash branch.
        switch (this.activityType) {
            case 0: {
                ConnecticutLuckyForLife connecticut = (ConnecticutLuckyForLife) this.activity;
                Intrinsics.checkNotNullParameter(connecticut, "this$0");
                // Mode 0 is Context.MODE_PRIVATE. The editor is opened before the count changes
                // but only receives the value after the increment.
                SharedPreferences.Editor editor = connecticut.getSharedPreferences("tokenCount", 0).edit();
                // The field is raised before formatting and saving so the label and the stored
                // value agree. For example, 5 tokens become 8, the label is formatted with 8, and
                // 8 is put under INT_KEY.
                connecticut.tokens = connecticut.tokens + 3;
                TextView tokenText = connecticut.getTokenText();
                String format = connecticut.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // String.format fills token_string with the new count; Arrays.copyOf only wraps
                // that single value as the varargs array.
                String text = String.format(format, Arrays.copyOf(new Object[]{connecticut.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", connecticut.tokens);
                // apply writes the preference in the background and reports no failure, so the
                // in-memory count is the one the screen shows at once.
                editor.apply();
                return;
            }
            case 1: {
                IndianaHoosierLotto indiana = (IndianaHoosierLotto) this.activity;
                int defaultValue = IndianaHoosierLotto.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(indiana, "this$0");
                SharedPreferences.Editor editor = indiana.getSharedPreferences("tokenCount", 0).edit();
                // Indiana and Tennessee keep their count in a field named tokenCount rather than
                // tokens, but the credit, label and stored key are handled the same way.
                indiana.tokenCount = indiana.tokenCount + 3;
                TextView tokenText = indiana.getTokenText();
                String format = indiana.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{indiana.tokenCount}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", indiana.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                MinnesotaGopher5 minnesota = (MinnesotaGopher5) this.activity;
                Intrinsics.checkNotNullParameter(minnesota, "this$0");
                SharedPreferences.Editor editor = minnesota.getSharedPreferences("tokenCount", 0).edit();
                minnesota.tokens = minnesota.tokens + 3;
                TextView tokenText = minnesota.getTokenText();
                String format = minnesota.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{minnesota.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", minnesota.tokens);
                editor.apply();
                return;
            }
            case 3: {
                NorthCarolinaPick4 northCarolina = (NorthCarolinaPick4) this.activity;
                int defaultValue = NorthCarolinaPick4.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(northCarolina, "this$0");
                SharedPreferences.Editor editor = northCarolina.getSharedPreferences("tokenCount", 0).edit();
                northCarolina.tokens = northCarolina.tokens + 3;
                TextView tokenText = northCarolina.getTokenText();
                String format = northCarolina.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{northCarolina.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", northCarolina.tokens);
                editor.apply();
                return;
            }
            default: {
                // Also reached for any unmatched activityType, so an activity of another class
                // fails here with ClassCastException.
                TennesseeCash tennessee = (TennesseeCash) this.activity;
                int defaultValue = TennesseeCash.defaultValue;
                Intrinsics.checkNotNullParameter(tennessee, "this$0");
                SharedPreferences.Editor editor = tennessee.getSharedPreferences("tokenCount", 0).edit();
                tennessee.tokenCount = tennessee.tokenCount + 3;
                TextView tokenText = tennessee.getTokenText();
                String format = tennessee.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{tennessee.tokenCount}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", tennessee.tokenCount);
                editor.apply();
                return;
            }
        }
    }
}
