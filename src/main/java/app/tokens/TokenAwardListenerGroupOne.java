/*
 * Grants a rewarded-ad payout to one of five lottery screens. The kind chosen at construction
 * decides which activity class the owner is cast to; that activity's counter goes up by three. The
 * new count is then shown in its token label through the token_string format and saved under
 * INT_KEY in the tokenCount preferences. Only the activity class and the counter field name differ
 * between branches.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DelawareMultiWinLotto;
import com.brararel.lottousa.activities.IowaPick4;
import com.brararel.lottousa.activities.MississippiMatch5;
import com.brararel.lottousa.activities.OhioKicker;
import com.brararel.lottousa.activities.TexasAllOrNothing;

import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class TokenAwardListenerGroupOne implements OnUserEarnedRewardListener {
    /**
     * Branch selector: 0 DelawareMultiWinLotto, 1 IowaPick4, 2 MississippiMatch5, 3 OhioKicker,
     * any other value TexasAllOrNothing.
     */
    public final int kind;
    /**
     * Held as Object; the cast in the chosen branch throws ClassCastException if the owner is of
     * another class.
     */
    public final Object owner;

    public TokenAwardListenerGroupOne(final AppCompatActivity activityRef, final int actionType) {
        this.kind = actionType;
        this.owner = activityRef;
    }

    // Adds three tokens to the owning activity, shows the new count and stores it
    @Override
    public final void onUserEarnedReward(final RewardItem ctx) {
        // The RewardItem argument is not read; the grant is always three tokens.
        switch (this.kind) {
            case 0: {
                final DelawareMultiWinLotto activity = (DelawareMultiWinLotto) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Same preferences file and key as every other branch, so the saved count is
                // shared across these screens.
                final SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                // Updated before use so display and storage agree, e.g. 10 becomes 13 and 13 is
                // shown and saved.
                activity.tokenCount += 3;
                final TextView tokenText = activity.getTokenText();
                final String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                // TextFormatter gets the count in a one-element array, the argument count 1, the
                // format string and the label.
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", tokenText);
                edit.putInt("INT_KEY", activity.tokenCount);
                edit.apply();
                // The editor's changes reach memory at apply and disk later, so the method returns
                // without waiting on storage.
                return;
            }
            case 1: {
                final IowaPick4 activity = (IowaPick4) this.owner;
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
            // MississippiMatch5 counts in tokens instead of tokenCount.
            case 2: {
                final MississippiMatch5 activity = (MississippiMatch5) this.owner;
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
            // OhioKicker also counts in tokens.
            case 3: {
                final OhioKicker activity = (OhioKicker) this.owner;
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
            // Covers 4 and every value outside 0 to 3, so an unlisted kind needs a
            // TexasAllOrNothing owner.
            default: {
                final TexasAllOrNothing activity = (TexasAllOrNothing) this.owner;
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
