/*
 * Rewarded-ad listener that grants three tokens to one of six lottery screens once the user earns
 * the reward. The constructor keeps the screen as an untyped owner plus an int tokenBonusKind.
 * onUserEarnedReward switches on that int to cast the owner back to its concrete class, so the two
 * must agree or the cast throws ClassCastException. Each branch raises the screen's in-memory
 * count, rewrites its token label and saves the count to shared preferences.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.CaliforniaSuperLottoPlus;
import com.brararel.lottousa.activities.IllinoisLuckyDayLotto;
import com.brararel.lottousa.activities.MichiganDaily3;
import com.brararel.lottousa.activities.NewYorkNumbers;
import com.brararel.lottousa.activities.RhodeIslandWildMoney;
import com.brararel.lottousa.activities.Wyoming2By2;

import java.util.Arrays;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class LotteryTokenBonusA implements OnUserEarnedRewardListener {
    /**
     * Held as Object and cast, on each reward, to the class that tokenBonusKind selects.
     */
    public final Object owner;
    /**
     * 0 selects CaliforniaSuperLottoPlus, 1 IllinoisLuckyDayLotto, 2 MichiganDaily3, 3
     * NewYorkNumbers and 4 RhodeIslandWildMoney. Any other value, negatives included, reaches the
     * Wyoming2By2 branch.
     */
    public final int tokenBonusKind;

    public LotteryTokenBonusA(AppCompatActivity owner, int tokenBonusKind) {
        this.tokenBonusKind = tokenBonusKind;
        this.owner = owner;
    }

    // Adds three tokens to the screen selected by tokenBonusKind and stores the new count
    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        // The RewardItem's amount is never read here; the grant is a fixed three tokens in every
        // branch.
        switch (tokenBonusKind) {
            case 0: {
                CaliforniaSuperLottoPlus notAnActivity = (CaliforniaSuperLottoPlus) owner;
                // Every branch opens the same private preferences file "tokenCount" and writes key
                // "INT_KEY", so all six screens share one stored count and the latest write
                // replaces the others.
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                // The increment comes before formatting and saving, so the label and the stored
                // value both show the new total; for example, a count of 5 becomes 8, and 8 is
                // displayed and saved.
                notAnActivity.tokens += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                // token_string is a format resource with one argument; Arrays.copyOf only builds
                // the one-element varargs array that holds the count.
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokens}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, with no failure reported to this code.
                editor6.apply();
                return;
            }
            case 1: {
                IllinoisLuckyDayLotto notAnActivity = (IllinoisLuckyDayLotto) owner;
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
            case 2: {
                MichiganDaily3 notAnActivity = (MichiganDaily3) owner;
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
                NewYorkNumbers notAnActivity = (NewYorkNumbers) owner;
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
            case 4: {
                RhodeIslandWildMoney notAnActivity = (RhodeIslandWildMoney) owner;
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
                // Wyoming2By2 keeps its count in a field named tokenCount rather than tokens, so
                // this branch reads and writes that field.
                Wyoming2By2 notAnActivity = (Wyoming2By2) owner;
                SharedPreferences prefs = notAnActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor6 = prefs.edit();
                notAnActivity.tokenCount += 3;
                TextView textView = notAnActivity.getTokenText();
                String varMethod = notAnActivity.getString(R.string.token_string);
                String formatted = String.format(varMethod, Arrays.copyOf(new Object[]{notAnActivity.tokenCount}, 1));
                textView.setText(formatted);
                editor6.putInt("INT_KEY", notAnActivity.tokenCount);
                editor6.apply();
        }
    }
}
