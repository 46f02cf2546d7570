/*
 * Adds three tokens to one of six lottery screens when the user earns an ad reward. The
 * constructor keeps the screen and a case index. onUserEarnedReward uses the index to cast the
 * screen to its class and raise its token field by 3. It then passes the new total, the
 * token_string resource and the screen's token TextView to TextFormatter, and saves the total
 * under INT_KEY in the tokenCount preferences file. Every case writes that same file and key, so
 * the stored value comes from whichever screen was rewarded last.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.CaliforniaDaily3;
import com.brararel.lottousa.activities.IdahoPick4;
import com.brararel.lottousa.activities.MassachusettsMegabucksDoubler;
import com.brararel.lottousa.activities.NewMexicoRoadrunnerCash;
import com.brararel.lottousa.activities.PuertoRicoRevancha;
import com.brararel.lottousa.activities.WisconsinPick3;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenBonusListener5 implements OnUserEarnedRewardListener {
    /**
     * Selects the screen class: 0 CaliforniaDaily3, 1 IdahoPick4, 2 MassachusettsMegabucksDoubler,
     * 3 NewMexicoRoadrunnerCash, 4 PuertoRicoRevancha, and any other value WisconsinPick3.
     */
    public final int caseIndex;
    /**
     * Stored as Object and cast in the matching case, so it must be an instance of the class
     * caseIndex selects or a ClassCastException is thrown.
     */
    public final Object owner;

    public TokenBonusListener5(AppCompatActivity activity, int n) {
        this.caseIndex = n;
        this.owner = activity;
    }

    @Override
    public final void onUserEarnedReward(RewardItem actionContext) {
        // Each case follows the same order (cast, null check, open editor, add 3, show, put,
        // apply); only the class and the field name change.
        switch (this.caseIndex) {
            case 0: {
                CaliforniaDaily3 californiaDaily3 = (CaliforniaDaily3) this.owner;
                int n = CaliforniaDaily3.ZERO_VALUE;
                // A null owner gets through the cast unchanged, so this check is where it fails.
                Intrinsics.checkNotNullParameter(californiaDaily3, "this$0");
                // Mode 0 is private mode; nothing is written until putInt and apply below.
                SharedPreferences.Editor editor = californiaDaily3.getSharedPreferences("tokenCount", 0).edit();
                // Example: 10 tokens become 13, and 13 is both displayed and saved.
                californiaDaily3.tokens = 3 + californiaDaily3.tokens;
                TextView textView = californiaDaily3.getTokenText();
                String string = californiaDaily3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                // The new total is the only element of the argument array.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(californiaDaily3.tokens)}, 1, string, "format(format, *args)", textView);
                // Put after the increment so the saved value equals the shown one.
                editor.putInt("INT_KEY", californiaDaily3.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, returning no success result.
                editor.apply();
                return;
            }
            case 1: {
                IdahoPick4 idahoPick4 = (IdahoPick4) this.owner;
                int n = IdahoPick4.initialCount;
                Intrinsics.checkNotNullParameter(idahoPick4, "this$0");
                SharedPreferences.Editor editor = idahoPick4.getSharedPreferences("tokenCount", 0).edit();
                // IdahoPick4 also keeps its balance in tokens.
                idahoPick4.tokens = 3 + idahoPick4.tokens;
                TextView textView = idahoPick4.getTokenText();
                String string = idahoPick4.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(idahoPick4.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", idahoPick4.tokens);
                editor.apply();
                return;
            }
            case 2: {
                MassachusettsMegabucksDoubler massachusettsMegabucksDoubler = (MassachusettsMegabucksDoubler) this.owner;
                int n = MassachusettsMegabucksDoubler.ZERO;
                Intrinsics.checkNotNullParameter(massachusettsMegabucksDoubler, "this$0");
                SharedPreferences.Editor editor = massachusettsMegabucksDoubler.getSharedPreferences("tokenCount", 0).edit();
                // Massachusetts stores its balance in tokenCount instead of tokens.
                massachusettsMegabucksDoubler.tokenCount = 3 + massachusettsMegabucksDoubler.tokenCount;
                TextView textView = massachusettsMegabucksDoubler.getTokenText();
                String string = massachusettsMegabucksDoubler.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(massachusettsMegabucksDoubler.tokenCount)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", massachusettsMegabucksDoubler.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                NewMexicoRoadrunnerCash newMexicoRoadrunnerCash = (NewMexicoRoadrunnerCash) this.owner;
                int n = NewMexicoRoadrunnerCash.ZERO;
                Intrinsics.checkNotNullParameter(newMexicoRoadrunnerCash, "this$0");
                SharedPreferences.Editor editor = newMexicoRoadrunnerCash.getSharedPreferences("tokenCount", 0).edit();
                // New Mexico's field is tokens.
                newMexicoRoadrunnerCash.tokens = 3 + newMexicoRoadrunnerCash.tokens;
                TextView textView = newMexicoRoadrunnerCash.getTokenText();
                String string = newMexicoRoadrunnerCash.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(newMexicoRoadrunnerCash.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", newMexicoRoadrunnerCash.tokens);
                editor.apply();
                return;
            }
            case 4: {
                PuertoRicoRevancha puertoRicoRevancha = (PuertoRicoRevancha) this.owner;
                Intrinsics.checkNotNullParameter(puertoRicoRevancha, "this$0");
                SharedPreferences.Editor editor = puertoRicoRevancha.getSharedPreferences("tokenCount", 0).edit();
                // Puerto Rico uses tokenCount, like Massachusetts.
                puertoRicoRevancha.tokenCount = 3 + puertoRicoRevancha.tokenCount;
                TextView textView = puertoRicoRevancha.getTokenText();
                String string = puertoRicoRevancha.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(puertoRicoRevancha.tokenCount)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", puertoRicoRevancha.tokenCount);
                editor.apply();
                return;
            }
            default: {
                // Reached for 5 and for any other index, such as 9 or -1; an owner that is not a
                // WisconsinPick3 then throws ClassCastException.
                WisconsinPick3 wisconsinPick3 = (WisconsinPick3) this.owner;
                int n = WisconsinPick3.NO_SELECTION;
                Intrinsics.checkNotNullParameter(wisconsinPick3, "this$0");
                SharedPreferences.Editor editor = wisconsinPick3.getSharedPreferences("tokenCount", 0).edit();
                wisconsinPick3.tokens = 3 + wisconsinPick3.tokens;
                TextView textView = wisconsinPick3.getTokenText();
                String string = wisconsinPick3.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(wisconsinPick3.tokens)}, 1, string, "format(format, *args)", textView);
                editor.putInt("INT_KEY", wisconsinPick3.tokens);
                editor.apply();
                return;
            }
        }
    }
}
