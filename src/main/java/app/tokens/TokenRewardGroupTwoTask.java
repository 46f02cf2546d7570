/*
 * Gives the user three tokens on one of five lottery screens after the Google Mobile Ads SDK
 * signals that a rewarded ad was earned. The activity is kept as an Object along with an integer
 * kind, which onUserEarnedReward uses to cast it to the correct screen class. Each branch raises
 * the in-memory count, redraws the token TextView from token_string, and writes the same count to
 * the tokenCount preferences under INT_KEY.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC5;
import com.brararel.lottousa.activities.KentuckyCashBall;
import com.brararel.lottousa.activities.MissouriShowMeCash;
import com.brararel.lottousa.activities.OklahomaCash5;
import com.brararel.lottousa.activities.VermontGimme5;

import com.google.android.gms.ads.rewarded.RewardItem;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class TokenRewardGroupTwoTask implements OnUserEarnedRewardListener {
    /**
     * Maps to the owner's class: 0 DistrictOfColumbiaDC5, 1 KentuckyCashBall, 2
     * MissouriShowMeCash, 3 OklahomaCash5, any other value VermontGimme5.
     */
    public final int kind;
    /**
     * Typed as Object and cast later, so it must be an instance of the class kind selects, or the
     * reward handler throws ClassCastException.
     */
    public final Object owner;

    public TokenRewardGroupTwoTask(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Each case grants three tokens, refreshes the counter and stores the new count.
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // Nothing is taken from the RewardItem; each branch adds a fixed three tokens.
        switch (this.kind) {
            case 0: {
                DistrictOfColumbiaDC5 activity = (DistrictOfColumbiaDC5) this.owner;
                // Mode 0 is Context.MODE_PRIVATE; one file and one key are used in every branch,
                // so the saved count is shared across these screens.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Example: a count of 10 becomes 13; 13 is shown on the label and then written to
                // INT_KEY.
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                // apply writes to disk in the background while the in-memory value changes
                // immediately, so the handler returns without waiting.
                editor.apply();
                return;
            }
            case 1: {
                KentuckyCashBall activity = (KentuckyCashBall) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // KentuckyCashBall and MissouriShowMeCash store their count in tokens; the other
                // three screens use tokenCount.
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
            case 2: {
                MissouriShowMeCash activity = (MissouriShowMeCash) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
            case 3: {
                OklahomaCash5 activity = (OklahomaCash5) this.owner;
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
                // Any kind outside 0 to 3, including 4, ends up here and is cast to VermontGimme5.
                VermontGimme5 activity = (VermontGimme5) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
        }
    }
}
