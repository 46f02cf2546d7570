/*
 * Adds three tokens to one of five lottery screens when a rewarded ad's earned-reward callback
 * fires. The screen is stored as an Object together with an integer kind, and onUserEarnedReward
 * switches on kind to cast it to the matching activity class. Every branch updates that activity's
 * counter field, refreshes its token label with the token_string resource, and saves the new value
 * in the tokenCount preferences under INT_KEY.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.GeorgiaFIVE;
import com.brararel.lottousa.activities.MainePick3;
import com.brararel.lottousa.activities.NewHampshirePick4;
import com.brararel.lottousa.activities.PennsylvaniaPick4;
import com.brararel.lottousa.activities.WashingtonLotto;

import com.google.android.gms.ads.rewarded.RewardItem;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class TokenRewardGroupThreeTask implements OnUserEarnedRewardListener {
    /**
     * Chooses the cast: 0 GeorgiaFIVE, 1 MainePick3, 2 NewHampshirePick4, 3 PennsylvaniaPick4,
     * anything else WashingtonLotto.
     */
    public final int kind;
    /**
     * Held as Object; the constructor only requires an AppCompatActivity, so a mismatch with kind
     * surfaces as a ClassCastException when the reward arrives.
     */
    public final Object owner;

    public TokenRewardGroupThreeTask(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Each case grants three tokens, refreshes the counter and stores the new count.
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // The RewardItem argument is ignored, so the credit is three tokens regardless of the
        // amount configured for the ad.
        switch (this.kind) {
            case 0: {
                GeorgiaFIVE activity = (GeorgiaFIVE) this.owner;
                // Private preferences file shared by all five branches; the key INT_KEY holds the
                // single saved count.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Example: 0 tokens becomes 3, which the label then displays and the editor
                // stores.
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                // Asynchronous commit; the in-memory preferences already reflect the new count
                // when this returns.
                editor.apply();
                return;
            }
            case 1: {
                MainePick3 activity = (MainePick3) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // MainePick3, NewHampshirePick4 and PennsylvaniaPick4 name the counter tokenCount,
                // while GeorgiaFIVE and WashingtonLotto use tokens.
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                NewHampshirePick4 activity = (NewHampshirePick4) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                PennsylvaniaPick4 activity = (PennsylvaniaPick4) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            default: {
                // Any kind other than 0 to 3 lands here and is treated as WashingtonLotto.
                WashingtonLotto activity = (WashingtonLotto) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
        }
    }
}
