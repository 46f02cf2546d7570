/*
 * Grants a rewarded-ad payout to one of five lottery screens. The kind given at construction picks
 * the activity class the owner is cast to, and that activity's counter rises by three. The new
 * count is formatted into the screen's token label with the token_string resource and saved under
 * INT_KEY in the tokenCount preferences. The branches repeat the same steps and differ only in the
 * activity class and the counter field name.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaPick3;
import com.brararel.lottousa.activities.LouisianaPick4;
import com.brararel.lottousa.activities.NebraskaPick3;
import com.brararel.lottousa.activities.OregonWinForLife;
import com.brararel.lottousa.activities.VirginiaCash5;

import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class TokenAwardListenerFlorida implements OnUserEarnedRewardListener {
    /**
     * Branch selector: 0 FloridaPick3, 1 LouisianaPick4, 2 NebraskaPick3, 3 OregonWinForLife,
     * anything else VirginiaCash5.
     */
    public final int kind;
    /**
     * Cast to the class the kind selects; a mismatch throws ClassCastException when the reward
     * arrives, not at construction.
     */
    public final Object owner;

    public TokenAwardListenerFlorida(final AppCompatActivity activityRef, final int actionType) {
        this.kind = actionType;
        this.owner = activityRef;
    }

    // Adds three tokens to the owning activity, shows the new count and stores it
    @Override
    public final void onUserEarnedReward(final RewardItem ctx) {
        // The reward amount in the RewardItem is ignored; each grant is a fixed three tokens.
        switch (this.kind) {
            case 0: {
                final FloridaPick3 activity = (FloridaPick3) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Preferences file tokenCount opened in private mode 0; every branch stores under
                // the same key, so the screens share one saved value.
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                // Raised first so that the label and the stored value both get the new count, e.g.
                // 0 becomes 3.
                activity.tokenCount += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                // TextFormatter receives the count wrapped in a one-element array, its size 1, the
                // format string and the target label.
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokenCount);
                // apply returns at once and writes to disk in the background.
                edit.apply();
                return;
            }
            case 1: {
                final LouisianaPick4 activity = (LouisianaPick4) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokenCount);
                edit.apply();
                return;
            }
            // NebraskaPick3 counts in tokens rather than tokenCount.
            case 2: {
                final NebraskaPick3 activity = (NebraskaPick3) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                return;
            }
            // OregonWinForLife also counts in tokens.
            case 3: {
                final OregonWinForLife activity = (OregonWinForLife) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokens);
                edit.apply();
                return;
            }
            // Taken for 4 and for any value outside 0 to 3, negatives included.
            default: {
                final VirginiaCash5 activity = (VirginiaCash5) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokenCount);
                edit.apply();
                return;
            }
        }
    }
}
