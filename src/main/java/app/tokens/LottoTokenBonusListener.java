/*
 * Grants three tokens to one of five lottery screens when the user earns an ad reward. A case
 * index chosen at construction picks the screen's class, and the handler raises that screen's
 * token field by 3. It hands the new total, the token_string resource and the token TextView to
 * TextFormatter, and saves the total under INT_KEY in the tokenCount preferences file. All cases
 * share that file and key, so the saved number comes from whichever screen was rewarded last.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaLotto;
import com.brararel.lottousa.activities.LouisianaLotto;
import com.brararel.lottousa.activities.Nebraska2By2;
import com.brararel.lottousa.activities.OregonMegabucks;
import com.brararel.lottousa.activities.VirginiaBankAMillion;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class LottoTokenBonusListener implements OnUserEarnedRewardListener {
    /**
     * 0 FloridaLotto, 1 LouisianaLotto, 2 Nebraska2By2, 3 OregonMegabucks; every other value,
     * negatives included, means VirginiaBankAMillion.
     */
    public final int caseIndex;
    /**
     * Kept as Object and cast per case; it must match the class caseIndex selects or the cast
     * throws ClassCastException.
     */
    public final Object owner;

    public LottoTokenBonusListener(AppCompatActivity activity, int n) {
        this.caseIndex = n;
        this.owner = activity;
    }

    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        // Cases differ only in the cast class and the name of the token field.
        switch (this.caseIndex) {
            case 0: {
                FloridaLotto floridaLotto = (FloridaLotto) this.owner;
                // The cast lets null through, so a null owner is caught here.
                Intrinsics.checkNotNullParameter(floridaLotto, "this$0");
                // Mode 0 is private mode; the editor's changes stay unsaved until apply below.
                SharedPreferences.Editor editor = floridaLotto.getSharedPreferences("tokenCount", 0).edit();
                // Example: 5 tokens become 8, and 8 is what gets shown and stored.
                floridaLotto.tokenCount = 3 + floridaLotto.tokenCount;
                TextView textView = floridaLotto.getTokenText();
                String string = floridaLotto.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(floridaLotto.tokenCount)}, 1, string, "format(format, *args)", textView);
                // Written after the increment so the saved value matches the display.
                editor.putInt("INT_KEY", floridaLotto.tokenCount);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background, reporting no result.
                editor.apply();
                return;
            }
            case 1: {
                LouisianaLotto louisianaLotto = (LouisianaLotto) this.owner;
                Intrinsics.checkNotNullParameter(louisianaLotto, "this$0");
                SharedPreferences.Editor editor = louisianaLotto.getSharedPreferences("tokenCount", 0).edit();
                // Louisiana holds its balance in tokens, where Florida uses tokenCount.
                louisianaLotto.tokens = 3 + louisianaLotto.tokens;
                TextView textView = louisianaLotto.getTokenText();
                String string = louisianaLotto.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(louisianaLotto.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", louisianaLotto.tokens);
                editor.apply();
                return;
            }
            case 2: {
                Nebraska2By2 nebraska2By2 = (Nebraska2By2) this.owner;
                int n = Nebraska2By2.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(nebraska2By2, "this$0");
                SharedPreferences.Editor editor = nebraska2By2.getSharedPreferences("tokenCount", 0).edit();
                // Nebraska's field is tokenBalance.
                nebraska2By2.tokenBalance = 3 + nebraska2By2.tokenBalance;
                TextView textView = nebraska2By2.getTokenText();
                String string = nebraska2By2.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(nebraska2By2.tokenBalance)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", nebraska2By2.tokenBalance);
                editor.apply();
                return;
            }
            case 3: {
                OregonMegabucks oregonMegabucks = (OregonMegabucks) this.owner;
                Intrinsics.checkNotNullParameter(oregonMegabucks, "this$0");
                SharedPreferences.Editor editor = oregonMegabucks.getSharedPreferences("tokenCount", 0).edit();
                // Oregon also uses tokens.
                oregonMegabucks.tokens = 3 + oregonMegabucks.tokens;
                TextView textView = oregonMegabucks.getTokenText();
                String string = oregonMegabucks.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(oregonMegabucks.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", oregonMegabucks.tokens);
                editor.apply();
                return;
            }
            default: {
                // Reached for 4 and for any index outside 0 to 3, such as 7 or -1.
                VirginiaBankAMillion virginiaBankAMillion = (VirginiaBankAMillion) this.owner;
                Intrinsics.checkNotNullParameter(virginiaBankAMillion, "this$0");
                SharedPreferences.Editor editor = virginiaBankAMillion.getSharedPreferences("tokenCount", 0).edit();
                virginiaBankAMillion.tokens = 3 + virginiaBankAMillion.tokens;
                TextView textView = virginiaBankAMillion.getTokenText();
                String string = virginiaBankAMillion.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(virginiaBankAMillion.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", virginiaBankAMillion.tokens);
                editor.apply();
            }
        }
    }
}
