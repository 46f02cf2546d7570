/*
 * Rewards the user with three tokens when a rewarded ad reports an earned reward, for one of five
 * activity types. The constructor stores an activity and a case index; onUserEarnedReward switches
 * on that index to cast the activity to its concrete type. It then raises that activity's token
 * field, redraws its token text and saves the new total to the shared preferences file
 * "tokenCount" under "INT_KEY". The index and activity are fixed at construction, so each listener
 * always serves one activity.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaPick2;
import com.brararel.lottousa.activities.LouisianaPick3;
import com.brararel.lottousa.activities.NebraskaLuckyForLife;
import com.brararel.lottousa.activities.OregonPick4;
import com.brararel.lottousa.activities.VirginiaCash4Life;

import androidx.appcompat.app.AppCompatActivity;
import app.text.TextFormatter;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenBonusTask3 implements OnUserEarnedRewardListener {
    /**
     * Picks the activity type: 0 FloridaPick2, 1 LouisianaPick3, 2 NebraskaLuckyForLife, 3
     * OregonPick4, and any other value, negatives included, VirginiaCash4Life.
     */
    public final int caseIndex;
    /**
     * Typed as Object so one field can hold any of the five activities; each case casts it, and a
     * host that does not match caseIndex throws ClassCastException.
     */
    public final Object host;

    public TokenBonusTask3(AppCompatActivity host, int caseIndex) {
        this.caseIndex = caseIndex;
        this.host = host;
    }

    // Adds three tokens to the hosting activity, shows the new count and stores it
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // Every case follows the same steps and differs only in the cast type and the name of the
        // token field.
        switch (this.caseIndex) {
            case 0:
                FloridaPick2 floridaPick2 = (FloridaPick2) this.host;
                // Mode 0 is Context.MODE_PRIVATE; each case uses the same file and key, so all
                // five activities read and write one shared stored count.
                SharedPreferences prefs = floridaPick2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = prefs.edit();
                // The field is raised before it is shown or saved, so the text and the stored
                // value agree: a count of 5 becomes 8, the text shows 8 and 8 is written.
                floridaPick2.tokenCount = floridaPick2.tokenCount + 3;
                TextView tokenText = floridaPick2.getTokenText();
                String rewardStringFormat = floridaPick2.getString(R.string.token_string);
                // The current count is the only format argument, hence the one-element array and
                // the count of 1.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(floridaPick2.tokenCount)}, 1, rewardStringFormat, "format(format, *args)", tokenText);
                editor.putInt("INT_KEY", floridaPick2.tokenCount);
                // apply() saves in the background without blocking the callback; the in-memory
                // field already holds the new count.
                editor.apply();
                return;
            case 1:
                LouisianaPick3 louisianaPick3 = (LouisianaPick3) this.host;
                SharedPreferences prefs2 = louisianaPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor2 = prefs2.edit();
                louisianaPick3.tokens = louisianaPick3.tokens + 3;
                TextView tokenText2 = louisianaPick3.getTokenText();
                String rewardStringFormat2 = louisianaPick3.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(louisianaPick3.tokens)}, 1, rewardStringFormat2, "format(format, *args)", tokenText2);
                editor2.putInt("INT_KEY", louisianaPick3.tokens);
                editor2.apply();
                return;
            case 2:
                NebraskaLuckyForLife nebraskaLuckyForLife = (NebraskaLuckyForLife) this.host;
                int resultValue3 = NebraskaLuckyForLife.DEFAULT_INDEX;
                SharedPreferences prefs3 = nebraskaLuckyForLife.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor3 = prefs3.edit();
                nebraskaLuckyForLife.tokenBalance = nebraskaLuckyForLife.tokenBalance + 3;
                TextView tokenText3 = nebraskaLuckyForLife.getTokenText();
                String rewardStringFormat3 = nebraskaLuckyForLife.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(nebraskaLuckyForLife.tokenBalance)}, 1, rewardStringFormat3, "format(format, *args)", tokenText3);
                editor3.putInt("INT_KEY", nebraskaLuckyForLife.tokenBalance);
                editor3.apply();
                return;
            case 3:
                OregonPick4 oregonPick4 = (OregonPick4) this.host;
                SharedPreferences prefs4 = oregonPick4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor4 = prefs4.edit();
                oregonPick4.tokens = oregonPick4.tokens + 3;
                TextView tokenText4 = oregonPick4.getTokenText();
                String rewardStringFormat4 = oregonPick4.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(oregonPick4.tokens)}, 1, rewardStringFormat4, "format(format, *args)", tokenText4);
                editor4.putInt("INT_KEY", oregonPick4.tokens);
                editor4.apply();
                return;
            // A catch-all rather than case 4, so an unexpected index is treated as
            // VirginiaCash4Life.
            default:
                VirginiaCash4Life virginiaCash4Life = (VirginiaCash4Life) this.host;
                SharedPreferences prefs5 = virginiaCash4Life.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor5 = prefs5.edit();
                virginiaCash4Life.tokens = virginiaCash4Life.tokens + 3;
                TextView tokenText5 = virginiaCash4Life.getTokenText();
                String rewardStringFormat5 = virginiaCash4Life.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(virginiaCash4Life.tokens)}, 1, rewardStringFormat5, "format(format, *args)", tokenText5);
                editor5.putInt("INT_KEY", virginiaCash4Life.tokens);
                editor5.apply();
                return;
        }
    }
}
