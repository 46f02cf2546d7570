/*
 * Gives the player three tokens when a rewarded ad reports an earned reward, on whichever of five
 * game screens built this listener. The constructor stores the host activity and an index.
 * onUserEarnedReward picks a branch by that index and casts the stored activity to the matching
 * screen class. It then raises that screen's counter by three, redraws its token TextView through
 * TextFormatter and saves the new count to SharedPreferences. Every branch writes the same
 * preferences file and key, so the saved count is whatever the last screen to be rewarded wrote.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaFantasy5;
import com.brararel.lottousa.activities.KentuckyPick4;
import com.brararel.lottousa.activities.MontanaLottoAmerica;
import com.brararel.lottousa.activities.OklahomaPick3;
import com.brararel.lottousa.activities.VermontPick3;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;

public final class FiveGameTokenAward implements OnUserEarnedRewardListener {
    /**
     * Kept as Object and cast inside each branch. The activity passed in must be the class that
     * gameIndex selects, or the cast throws ClassCastException.
     */
    public final Object containerActivity;
    /**
     * Values 0 through 3 pick named screens. Any other value, negative ones included, falls
     * through to the default branch.
     */
    public final int gameIndex;

    public FiveGameTokenAward(AppCompatActivity activityContext, int gameIndex) {
        this.containerActivity = activityContext;
        this.gameIndex = gameIndex;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (this.gameIndex) {
            case 0:
                FloridaFantasy5 florida = (FloridaFantasy5) this.containerActivity;
                // Mode 0 is Context.MODE_PRIVATE. The editor is opened before the increment, but
                // nothing is stored until apply() runs.
                SharedPreferences.Editor floridaEditor = florida.getSharedPreferences("tokenCount", 0).edit();
                // Example: a count of 5 becomes 8, and both the label and the saved value then
                // show 8.
                florida.tokens += 3;
                TextView floridaText = florida.getTokenText();
                String floridaFormat = florida.getString(R.string.token_string);
                // The one-element array carries the new count and 1 is its length. The
                // token_string resource supplies the format.
                TextFormatter.setFormattedText(new Object[]{florida.tokens}, 1, floridaFormat, "format(format, *args)", floridaText);
                floridaEditor.putInt("INT_KEY", florida.tokens);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a failed disk write is not reported here.
                floridaEditor.apply();
                return;
            case 1:
                // This screen keeps its count in tokenCount rather than tokens. Apart from that,
                // the steps match case 0.
                KentuckyPick4 kentucky = (KentuckyPick4) this.containerActivity;
                SharedPreferences.Editor kentuckyEditor = kentucky.getSharedPreferences("tokenCount", 0).edit();
                kentucky.tokenCount += 3;
                TextView kentuckyText = kentucky.getTokenText();
                String kentuckyFormat = kentucky.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{kentucky.tokenCount}, 1, kentuckyFormat, "format(format, *args)", kentuckyText);
                kentuckyEditor.putInt("INT_KEY", kentucky.tokenCount);
                kentuckyEditor.apply();
                return;
            case 2:
                MontanaLottoAmerica montana = (MontanaLottoAmerica) this.containerActivity;
                SharedPreferences.Editor montanaEditor = montana.getSharedPreferences("tokenCount", 0).edit();
                montana.tokenCount += 3;
                TextView montanaText = montana.getTokenText();
                String montanaFormat = montana.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{montana.tokenCount}, 1, montanaFormat, "format(format, *args)", montanaText);
                montanaEditor.putInt("INT_KEY", montana.tokenCount);
                montanaEditor.apply();
                return;
            case 3:
                OklahomaPick3 oklahoma = (OklahomaPick3) this.containerActivity;
                SharedPreferences.Editor oklahomaEditor = oklahoma.getSharedPreferences("tokenCount", 0).edit();
                oklahoma.tokens += 3;
                TextView oklahomaText = oklahoma.getTokenText();
                String oklahomaFormat = oklahoma.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{oklahoma.tokens}, 1, oklahomaFormat, "format(format, *args)", oklahomaText);
                oklahomaEditor.putInt("INT_KEY", oklahoma.tokens);
                oklahomaEditor.apply();
                return;
            default:
                // Reached for index 4 and for every value outside 0 to 3.
                VermontPick3 vermont = (VermontPick3) this.containerActivity;
                SharedPreferences.Editor vermontEditor = vermont.getSharedPreferences("tokenCount", 0).edit();
                vermont.tokens += 3;
                TextView vermontText = vermont.getTokenText();
                String vermontFormat = vermont.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{vermont.tokens}, 1, vermontFormat, "format(format, *args)", vermontText);
                vermontEditor.putInt("INT_KEY", vermont.tokens);
                vermontEditor.apply();
                return;
        }
    }
}
