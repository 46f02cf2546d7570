/*
 * Credits tokens to one of six lottery screens once the Google Mobile Ads SDK reports that the
 * user earned a rewarded-ad reward. The listener keeps its activity as a plain Object with an
 * integer kind, and onUserEarnedReward uses kind to cast it to the right screen class. Each branch
 * raises the screen's counter, redraws its token TextView from the token_string resource, then
 * saves that same number in the tokenCount preferences under INT_KEY, so label and storage agree.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArkansasCash3;
import com.brararel.lottousa.activities.IdahoCash;
import com.brararel.lottousa.activities.MarylandPick3;
import com.brararel.lottousa.activities.NewJerseyPick6;
import com.brararel.lottousa.activities.PuertoRicoLotoPlus;
import com.brararel.lottousa.activities.WestVirginiaLottoAmerica;

import com.google.android.gms.ads.rewarded.RewardItem;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;

public final class TokenRewardGroupOneTask implements OnUserEarnedRewardListener {
    /**
     * Selects the owner's class: 0 ArkansasCash3, 1 IdahoCash, 2 MarylandPick3, 3 NewJerseyPick6,
     * 4 PuertoRicoLotoPlus, any other value WestVirginiaLottoAmerica.
     */
    public final int kind;
    /**
     * Must actually be the class that kind names; otherwise the cast in onUserEarnedReward throws
     * ClassCastException.
     */
    public final Object owner;

    public TokenRewardGroupOneTask(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Each case grants three tokens, refreshes the counter and stores the new count.
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // The RewardItem's amount and type are not read; the grant is three whatever the ad
        // reports.
        switch (this.kind) {
            case 0: {
                ArkansasCash3 activity = (ArkansasCash3) this.owner;
                // Mode 0 is Context.MODE_PRIVATE. Every branch writes the same file and key, so
                // these six screens share one stored count.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Example: a counter of 5 becomes 8, the label is redrawn with 8, and 8 is saved.
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so this callback does not wait on storage.
                editor.apply();
                return;
            }
            case 1: {
                IdahoCash activity = (IdahoCash) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
            case 2: {
                MarylandPick3 activity = (MarylandPick3) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // MarylandPick3 keeps its count in tokenCount rather than tokens; otherwise the
                // steps match case 0.
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                NewJerseyPick6 activity = (NewJerseyPick6) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 4: {
                PuertoRicoLotoPlus activity = (PuertoRicoLotoPlus) this.owner;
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
                // Reached for kind 5 and for any value outside 0 to 4, so an unexpected kind still
                // casts to WestVirginiaLottoAmerica.
                WestVirginiaLottoAmerica activity = (WestVirginiaLottoAmerica) this.owner;
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                TextView view = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
        }
    }
}
