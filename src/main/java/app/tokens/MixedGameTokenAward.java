/*
 * Adds three tokens to one of six game screens after a rewarded ad confirms the reward. The
 * constructor records the host activity and which screen it is. onUserEarnedReward switches on
 * that index, casts the activity to the chosen screen's class and bumps that screen's counter in
 * memory. It then renders the new total into the screen's token TextView with TextFormatter and
 * persists it through SharedPreferences. All six branches share one preferences file and one key,
 * so the stored figure reflects only the most recent award, whatever screen made it.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArkansasNaturalStateJackpot;
import com.brararel.lottousa.activities.IdahoPick3;
import com.brararel.lottousa.activities.MassachusettsMassCash;
import com.brararel.lottousa.activities.NewMexicoPick4;
import com.brararel.lottousa.activities.PuertoRicoPega4;
import com.brararel.lottousa.activities.WisconsinMegabucks;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;

public final class MixedGameTokenAward implements OnUserEarnedRewardListener {
    /**
     * The runtime class must match the branch that gameIndex picks, otherwise the cast in that
     * branch throws ClassCastException.
     */
    public final Object containerActivity;
    /**
     * Values 0 to 4 reach explicit cases. Every other int, including 5 and negatives, takes the
     * default branch.
     */
    public final int gameIndex;

    public MixedGameTokenAward(AppCompatActivity activityContext, int gameIndex) {
        this.containerActivity = activityContext;
        this.gameIndex = gameIndex;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (this.gameIndex) {
            case 0:
                ArkansasNaturalStateJackpot arkansas = (ArkansasNaturalStateJackpot) this.containerActivity;
                // 0 is Context.MODE_PRIVATE. Opening the editor first does not affect the count,
                // since changes are staged until apply().
                SharedPreferences.Editor arkansasEditor = arkansas.getSharedPreferences("tokenCount", 0).edit();
                // Worked case: tokens at 2 become 5, and 5 is what the label shows and what is
                // saved.
                arkansas.tokens += 3;
                TextView arkansasText = arkansas.getTokenText();
                String arkansasFormat = arkansas.getString(R.string.token_string);
                // The array holds the single new count, 1 gives its length, and the format comes
                // from the token_string resource.
                TextFormatter.setFormattedText(new Object[]{arkansas.tokens}, 1, arkansasFormat, "format(format, *args)", arkansasText);
                arkansasEditor.putInt("INT_KEY", arkansas.tokens);
                // apply() changes the in-memory preferences immediately and saves to disk
                // asynchronously, with no result returned to this listener.
                arkansasEditor.apply();
                return;
            case 1:
                IdahoPick3 idaho = (IdahoPick3) this.containerActivity;
                SharedPreferences.Editor idahoEditor = idaho.getSharedPreferences("tokenCount", 0).edit();
                idaho.tokens += 3;
                TextView idahoText = idaho.getTokenText();
                String idahoFormat = idaho.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{idaho.tokens}, 1, idahoFormat, "format(format, *args)", idahoText);
                idahoEditor.putInt("INT_KEY", idaho.tokens);
                idahoEditor.apply();
                return;
            case 2:
                // Here the counter field is tokenCount. Cases 4 and default use tokenCount as
                // well, while cases 0, 1 and 3 use tokens.
                MassachusettsMassCash massachusetts = (MassachusettsMassCash) this.containerActivity;
                SharedPreferences.Editor massachusettsEditor = massachusetts.getSharedPreferences("tokenCount", 0).edit();
                massachusetts.tokenCount += 3;
                TextView massachusettsText = massachusetts.getTokenText();
                String massachusettsFormat = massachusetts.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{massachusetts.tokenCount}, 1, massachusettsFormat, "format(format, *args)", massachusettsText);
                massachusettsEditor.putInt("INT_KEY", massachusetts.tokenCount);
                massachusettsEditor.apply();
                return;
            case 3:
                NewMexicoPick4 newMexico = (NewMexicoPick4) this.containerActivity;
                SharedPreferences.Editor newMexicoEditor = newMexico.getSharedPreferences("tokenCount", 0).edit();
                newMexico.tokens += 3;
                TextView newMexicoText = newMexico.getTokenText();
                String newMexicoFormat = newMexico.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{newMexico.tokens}, 1, newMexicoFormat, "format(format, *args)", newMexicoText);
                newMexicoEditor.putInt("INT_KEY", newMexico.tokens);
                newMexicoEditor.apply();
                return;
            case 4:
                PuertoRicoPega4 puertoRico = (PuertoRicoPega4) this.containerActivity;
                SharedPreferences.Editor puertoRicoEditor = puertoRico.getSharedPreferences("tokenCount", 0).edit();
                puertoRico.tokenCount += 3;
                TextView puertoRicoText = puertoRico.getTokenText();
                String puertoRicoFormat = puertoRico.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{puertoRico.tokenCount}, 1, puertoRicoFormat, "format(format, *args)", puertoRicoText);
                puertoRicoEditor.putInt("INT_KEY", puertoRico.tokenCount);
                puertoRicoEditor.apply();
                return;
            default:
                // Handles index 5 and every index outside 0 to 4.
                WisconsinMegabucks wisconsin = (WisconsinMegabucks) this.containerActivity;
                SharedPreferences.Editor wisconsinEditor = wisconsin.getSharedPreferences("tokenCount", 0).edit();
                wisconsin.tokenCount += 3;
                TextView wisconsinText = wisconsin.getTokenText();
                String wisconsinFormat = wisconsin.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{wisconsin.tokenCount}, 1, wisconsinFormat, "format(format, *args)", wisconsinText);
                wisconsinEditor.putInt("INT_KEY", wisconsin.tokenCount);
                wisconsinEditor.apply();
                return;
        }
    }
}
