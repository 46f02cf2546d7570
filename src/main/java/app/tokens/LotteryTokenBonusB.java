/*
 * Rewarded-ad listener that adds three tokens to one of five lottery screens when the user earns
 * the reward. It stores the screen as an untyped owner together with an int tokenBonusKind, and
 * onUserEarnedReward switches on that int to cast the owner to its concrete class; a mismatched
 * pair throws ClassCastException. Each branch updates the in-memory count, the on-screen label and
 * the persisted value.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DelawarePlay3;
import com.brararel.lottousa.activities.Kansas2By2;
import com.brararel.lottousa.activities.MissouriCash4Life;
import com.brararel.lottousa.activities.OhioLuckyForLife;
import com.brararel.lottousa.activities.TexasCashFive;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class LotteryTokenBonusB implements OnUserEarnedRewardListener {
    /**
     * Untyped reference to the screen; tokenBonusKind decides which class it is cast to.
     */
    public final Object owner;
    /**
     * 0 selects DelawarePlay3, 1 Kansas2By2, 2 MissouriCash4Life and 3 OhioLuckyForLife. Every
     * other value, negatives included, ends in the TexasCashFive branch.
     */
    public final int tokenBonusKind;

    public LotteryTokenBonusB(AppCompatActivity owner, int tokenBonusKind) {
        this.tokenBonusKind = tokenBonusKind;
        this.owner = owner;
    }

    // Adds three tokens to the screen selected by tokenBonusKind and stores the new count
    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        // The amount carried by the RewardItem is ignored; each branch adds exactly three.
        switch (tokenBonusKind) {
            case 0: {
                DelawarePlay3 notAnActivity = (DelawarePlay3) owner;
                // All branches use the private preferences file "tokenCount" and key "INT_KEY", so
                // the five screens share a single stored count.
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                // DelawarePlay3 and Kansas2By2 hold their count in tokenCount, while the other
                // three use tokens. The increment precedes formatting and saving, so a count of 10
                // shows and stores 13.
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                // token_string takes one format argument; Arrays.copyOf merely yields the
                // one-element argument array holding the count.
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokenCount);
                // apply writes asynchronously and reports no error back to this listener.
                editor6.apply();
                return;
            }
            case 1: {
                Kansas2By2 notAnActivity = (Kansas2By2) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokenCount);
                editor6.apply();
                return;
            }
            case 2: {
                MissouriCash4Life notAnActivity = (MissouriCash4Life) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokens);
                editor6.apply();
                return;
            }
            case 3: {
                OhioLuckyForLife notAnActivity = (OhioLuckyForLife) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokens);
                editor6.apply();
                return;
            }
            default:
                TexasCashFive notAnActivity = (TexasCashFive) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokens);
                editor6.apply();
        }
    }
}
