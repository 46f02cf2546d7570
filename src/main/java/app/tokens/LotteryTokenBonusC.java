/*
 * Rewarded-ad listener that credits three tokens to one of five lottery screens once the reward is
 * earned. The constructor records the screen as an untyped owner with an int tokenBonusKind.
 * onUserEarnedReward switches on that int to cast the owner to the matching class, so an owner of
 * another class throws ClassCastException. Every branch increments the count, refreshes the token
 * label and persists the total.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaPick4;
import com.brararel.lottousa.activities.LouisianaPick5;
import com.brararel.lottousa.activities.NebraskaPick5;
import com.brararel.lottousa.activities.PennsylvaniaCash4Life;
import com.brararel.lottousa.activities.VirginiaPick3;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class LotteryTokenBonusC implements OnUserEarnedRewardListener {
    /**
     * Stored as Object; it is cast back to the concrete screen class picked by tokenBonusKind.
     */
    public final Object owner;
    /**
     * 0 selects FloridaPick4, 1 LouisianaPick5, 2 NebraskaPick5 and 3 PennsylvaniaCash4Life. All
     * remaining values, negatives included, take the VirginiaPick3 branch.
     */
    public final int tokenBonusKind;

    public LotteryTokenBonusC(AppCompatActivity owner, int tokenBonusKind) {
        this.tokenBonusKind = tokenBonusKind;
        this.owner = owner;
    }

    // Adds three tokens to the screen selected by tokenBonusKind and stores the new count
    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        // The RewardItem is not inspected, so the credit stays at three whatever the ad's
        // configured amount.
        switch (tokenBonusKind) {
            case 0: {
                FloridaPick4 notAnActivity = (FloridaPick4) owner;
                // Each branch opens the shared private file "tokenCount" and writes "INT_KEY", so
                // all five screens overwrite one common stored count.
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // FloridaPick4, LouisianaPick5 and VirginiaPick3 keep the count in tokenCount;
                // NebraskaPick5 and PennsylvaniaCash4Life use tokens. Incrementing first means a
                // count of 0 both displays and stores 3.
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                // token_string expects one argument; Arrays.copyOf just produces the
                // single-element varargs array holding the count.
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor.putInt("INT_KEY", notAnActivity.tokenCount);
                // apply commits in memory immediately and persists in the background without
                // returning a result.
                editor.apply();
                return;
            }
            case 1: {
                LouisianaPick5 notAnActivity = (LouisianaPick5) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor.putInt("INT_KEY", notAnActivity.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                NebraskaPick5 notAnActivity = (NebraskaPick5) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor.putInt("INT_KEY", notAnActivity.tokens);
                editor.apply();
                return;
            }
            case 3: {
                PennsylvaniaCash4Life notAnActivity = (PennsylvaniaCash4Life) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor.putInt("INT_KEY", notAnActivity.tokens);
                editor.apply();
                return;
            }
            default:
                VirginiaPick3 notAnActivity = (VirginiaPick3) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor.putInt("INT_KEY", notAnActivity.tokenCount);
                editor.apply();
        }
    }
}
