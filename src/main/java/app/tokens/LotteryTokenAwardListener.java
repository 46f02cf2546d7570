/*
 * Grants a rewarded-ad payout to one of six lottery screens. The kind passed at construction picks
 * which activity class the stored owner is cast to, and that activity's token counter goes up by
 * three. The new count is then formatted into the screen's token label with the token_string
 * resource and saved under INT_KEY in the tokenCount preferences. Every branch takes the same
 * steps in the same order; they differ only in the activity class and in whether its counter field
 * is named tokens or tokenCount.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.CaliforniaFantasy5;
import com.brararel.lottousa.activities.IllinoisLotto;
import com.brararel.lottousa.activities.MegaMillions;
import com.brararel.lottousa.activities.NewYorkLotto;
import com.brararel.lottousa.activities.RhodeIslandNumbers;
import com.brararel.lottousa.activities.WisconsinSuperCash;

import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class LotteryTokenAwardListener implements OnUserEarnedRewardListener {
    /**
     * Selects the branch: 0 CaliforniaFantasy5, 1 IllinoisLotto, 2 MegaMillions, 3 NewYorkLotto, 4
     * RhodeIslandNumbers, any other value WisconsinSuperCash.
     */
    public final int kind;
    /**
     * Held as Object and cast in each branch; if it is not the class that kind selects, the cast
     * throws ClassCastException, e.g. kind 2 with a NewYorkLotto owner.
     */
    public final Object owner;

    public LotteryTokenAwardListener(final AppCompatActivity activityRef, final int actionType) {
        this.kind = actionType;
        this.owner = activityRef;
    }

    // Adds three tokens to the owning activity, shows the new count and stores it
    @Override
    public final void onUserEarnedReward(final RewardItem ctx) {
        // The RewardItem is never read, so the grant is three tokens whatever amount the ad
        // reports.
        switch (this.kind) {
            case 0: {
                final CaliforniaFantasy5 activity = (CaliforniaFantasy5) this.owner;
                // Fails fast with an exception if the listener was built with no owner.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Mode 0 is Context.MODE_PRIVATE; every branch opens the same preferences file and
                // writes the same key, so these screens share one stored count.
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                // Incremented before display and storage so both see the new value, e.g. 5 becomes
                // 8, and 8 is shown and saved.
                activity.tokens += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                // Hands TextFormatter a one-element argument array, the argument count 1, the
                // format string, a message text and the label to update.
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after already sees the new count.
                edit.apply();
                return;
            }
            // IllinoisLotto keeps its count in tokenCount rather than tokens; the steps match case
            // 0.
            case 1: {
                final IllinoisLotto activity = (IllinoisLotto) this.owner;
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
            // MegaMillions also counts in tokenCount.
            case 2: {
                final MegaMillions activity = (MegaMillions) this.owner;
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
            // NewYorkLotto counts in tokens, like case 0.
            case 3: {
                final NewYorkLotto activity = (NewYorkLotto) this.owner;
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
            // RhodeIslandNumbers counts in tokenCount.
            case 4: {
                final RhodeIslandNumbers activity = (RhodeIslandNumbers) this.owner;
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
            // Reached for 5 and for any value outside 0 to 4, including negatives, so any unlisted
            // kind needs a WisconsinSuperCash owner.
            default: {
                final WisconsinSuperCash activity = (WisconsinSuperCash) this.owner;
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
