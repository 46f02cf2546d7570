/*
 * Grants three tokens when a rewarded ad reports an earned reward. The listener holds a host
 * activity and a variant. onUserEarnedReward casts the host to the class that the variant picks,
 * raises its counter, refreshes its token TextView through TextFormatter with the token_string
 * resource, and saves the count under INT_KEY in the "tokenCount" preferences file. Each branch
 * runs these same steps on a different activity type.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaJackpotTriplePlay;
import com.brararel.lottousa.activities.LouisianaEasy5;
import com.brararel.lottousa.activities.MontanaLuckyForLife;
import com.brararel.lottousa.activities.OregonLuckyLines;
import com.brararel.lottousa.activities.VermontPick4;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import app.text.TextFormatter;

/**
 * Adds 3 tokens to the host activity, shows the new count and stores it
 * in the "tokenCount" preferences; [variant] selects the host type.
 */
public final class TokenBonusAction4 implements OnUserEarnedRewardListener {
    /**
     * 0 selects FloridaJackpotTriplePlay, 1 LouisianaEasy5, 2 MontanaLuckyForLife and 3
     * OregonLuckyLines; any other value, negatives included, falls through to VermontPick4.
     */
    public final int variant;
    /**
     * Typed Object, so a host that does not match the variant fails with ClassCastException only
     * when the reward arrives, not at construction.
     */
    public final Object host;

    public TokenBonusAction4(AppCompatActivity host, int variant) {
        this.variant = variant;
        this.host = host;
    }

    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        switch (this.variant) {
            case 0:
                FloridaJackpotTriplePlay floridaJackpot = (FloridaJackpotTriplePlay) this.host;
                // Mode 0 is Context.MODE_PRIVATE. The editor is opened before the count changes,
                // but nothing is stored until apply, which writes asynchronously.
                SharedPreferences.Editor editorEdit = floridaJackpot.getSharedPreferences("tokenCount", 0).edit();
                // Example: a count of 5 becomes 8, the view is refreshed with 8, and INT_KEY is
                // saved as 8.
                floridaJackpot.tokenCount += 3;
                TextView tokenView = floridaJackpot.getTokenText();
                // TextFormatter receives a one-element array holding the new count, the
                // token_string text and the view to update.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(floridaJackpot.tokenCount)}, 1, floridaJackpot.getString(R.string.token_string), "format(format, *args)", tokenView);
                editorEdit.putInt("INT_KEY", floridaJackpot.tokenCount);
                editorEdit.apply();
                return;
            case 1:
                LouisianaEasy5 louisiana = (LouisianaEasy5) this.host;
                SharedPreferences.Editor editorEdit2 = louisiana.getSharedPreferences("tokenCount", 0).edit();
                louisiana.tokenCount += 3;
                TextView tokenView2 = louisiana.getTokenText();
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(louisiana.tokenCount)}, 1, louisiana.getString(R.string.token_string), "format(format, *args)", tokenView2);
                editorEdit2.putInt("INT_KEY", louisiana.tokenCount);
                editorEdit2.apply();
                return;
            case 2:
                MontanaLuckyForLife montana = (MontanaLuckyForLife) this.host;
                SharedPreferences.Editor editorEdit3 = montana.getSharedPreferences("tokenCount", 0).edit();
                montana.tokenCount += 3;
                TextView tokenView3 = montana.getTokenText();
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(montana.tokenCount)}, 1, montana.getString(R.string.token_string), "format(format, *args)", tokenView3);
                editorEdit3.putInt("INT_KEY", montana.tokenCount);
                editorEdit3.apply();
                return;
            case 3:
                OregonLuckyLines oregon = (OregonLuckyLines) this.host;
                SharedPreferences.Editor editorEdit4 = oregon.getSharedPreferences("tokenCount", 0).edit();
                oregon.tokenCount += 3;
                TextView tokenView4 = oregon.getTokenText();
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(oregon.tokenCount)}, 1, oregon.getString(R.string.token_string), "format(format, *args)", tokenView4);
                editorEdit4.putInt("INT_KEY", oregon.tokenCount);
                editorEdit4.apply();
                return;
            default:
                // VermontPick4 keeps its count in a field named tokens rather than tokenCount.
                VermontPick4 vermont = (VermontPick4) this.host;
                SharedPreferences.Editor editorEdit5 = vermont.getSharedPreferences("tokenCount", 0).edit();
                // The int counter has no cap; past Integer.MAX_VALUE it wraps to a negative count.
                vermont.tokens += 3;
                TextView tokenView5 = vermont.getTokenText();
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(vermont.tokens)}, 1, vermont.getString(R.string.token_string), "format(format, *args)", tokenView5);
                editorEdit5.putInt("INT_KEY", vermont.tokens);
                editorEdit5.apply();
                return;
        }
    }
}
