/*
 * Credits a rewarded-ad reward to one of five lottery screens. When the user earns the reward,
 * onUserEarnedReward picks a branch by index and casts the stored activity to that branch's screen
 * type. It then adds three tokens to the screen's counter, shows the new count through the
 * token_string format and saves it to the "tokenCount" preferences under "INT_KEY". The activity
 * passed in must be the class that index selects, because the cast happens only when the reward
 * arrives.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DelawareLottoAmerica;
import com.brararel.lottousa.activities.IowaLuckyForLife;
import com.brararel.lottousa.activities.MinnesotaNorthstarCash;
import com.brararel.lottousa.activities.NorthDakotaLuckyForLife;
import com.brararel.lottousa.activities.TennesseeCash4Life;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenBonusListener4 implements OnUserEarnedRewardListener {

    // Escolhe qual atividade recebe o bônus (0..3; qualquer outro valor = TennesseeCash4Life)
    public final int index;
    // Atividade que recebe o bônus; o tipo concreto depende de index
    public final Object target;

    /**
     * The activity is stored as a plain Object with no type check, so an activity that does not
     * match index is accepted here and fails with ClassCastException only inside
     * onUserEarnedReward.
     */
    public TokenBonusListener4(AppCompatActivity activity, int index) {
        this.index = index;
        this.target = activity;
    }

    @Override
    public final void onUserEarnedReward(RewardItem item) {
        // Recompensa fixa: soma 3 tokens, atualiza o texto e salva o total
        switch (index) {
            // Example: if the Delaware screen holds 5 tokens, this branch raises it to 8, shows 8
            // through token_string and stores 8 under INT_KEY.
            case 0: {
                final DelawareLottoAmerica activity = (DelawareLottoAmerica) target;
                // Mode 0 is Context.MODE_PRIVATE. Every branch writes the same file and key, so
                // the stored total is whatever the screen that last earned a reward held after its
                // increment.
                SharedPreferences prefs = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // The counter is raised before formatting and saving, so the text on screen and
                // the stored value are the same number.
                activity.tokens += 3;
                TextView tokenText = activity.getTokenText();
                String tokenString = activity.getString(R.string.token_string);
                // The one-element array is passed as the varargs, so the format string gets a
                // single argument, the current count.
                String format = String.format(tokenString,
                        Arrays.copyOf(new Object[]{Integer.valueOf(activity.tokens)}, 1));
                tokenText.setText(format);
                editor.putInt("INT_KEY", activity.tokens);
                // apply() writes to disk in the background and reports no failure, so the method
                // returns without knowing whether the save succeeded.
                editor.apply();
                return;
            }
            case 1: {
                final IowaLuckyForLife activity = (IowaLuckyForLife) target;
                SharedPreferences prefs = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                activity.tokens += 3;
                TextView tokenText = activity.getTokenText();
                String tokenString = activity.getString(R.string.token_string);
                String format = String.format(tokenString,
                        Arrays.copyOf(new Object[]{Integer.valueOf(activity.tokens)}, 1));
                tokenText.setText(format);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
            // Cases 2, 3 and the default change a field named tokenCount instead of tokens, but
            // otherwise follow the same steps.
            case 2: {
                final MinnesotaNorthstarCash activity = (MinnesotaNorthstarCash) target;
                SharedPreferences prefs = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String tokenString = activity.getString(R.string.token_string);
                String format = String.format(tokenString,
                        Arrays.copyOf(new Object[]{Integer.valueOf(activity.tokenCount)}, 1));
                tokenText.setText(format);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                final NorthDakotaLuckyForLife activity = (NorthDakotaLuckyForLife) target;
                SharedPreferences prefs = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String tokenString = activity.getString(R.string.token_string);
                String format = String.format(tokenString,
                        Arrays.copyOf(new Object[]{Integer.valueOf(activity.tokenCount)}, 1));
                tokenText.setText(format);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            // Any index outside 0 to 3, negative values included, lands here, so target must then
            // be a TennesseeCash4Life.
            default: {
                final TennesseeCash4Life activity = (TennesseeCash4Life) target;
                SharedPreferences prefs = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String tokenString = activity.getString(R.string.token_string);
                String format = String.format(tokenString,
                        Arrays.copyOf(new Object[]{Integer.valueOf(activity.tokenCount)}, 1));
                tokenText.setText(format);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
        }
    }
}
