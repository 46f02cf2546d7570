/*
 * Credits three tokens to one of five game screens once a rewarded ad reports that the user earned
 * the reward. The constructor saves the host activity and its index. onUserEarnedReward branches
 * on that index, casts the activity to the matching screen type and increases that screen's
 * counter. It refreshes the token TextView via TextFormatter, then stores the total through
 * SharedPreferences. Each branch uses the same preferences name and key, so the saved number is
 * just the count of the last screen rewarded.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutPlay4;
import com.brararel.lottousa.activities.IowaLottoAmerica;
import com.brararel.lottousa.activities.MinnesotaLuckyForLife;
import com.brararel.lottousa.activities.NorthDakotaLottoAmerica;
import com.brararel.lottousa.activities.TennesseeCash4;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;

public final class QuadGameTokenAward implements OnUserEarnedRewardListener {
    /**
     * Must be an instance of the class that gameIndex selects. A mismatch throws
     * ClassCastException when the reward arrives.
     */
    public final Object containerActivity;
    /**
     * Cases 0 to 3 are explicit. Index 4 and every other value go to the default branch.
     */
    public final int gameIndex;

    public QuadGameTokenAward(AppCompatActivity hostActivity, int index) {
        this.containerActivity = hostActivity;
        this.gameIndex = index;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (this.gameIndex) {
            case 0:
                ConnecticutPlay4 connecticut = (ConnecticutPlay4) this.containerActivity;
                // 0 equals Context.MODE_PRIVATE. The editor only stages changes, so creating it
                // before the increment changes nothing.
                SharedPreferences.Editor connecticutEditor = connecticut.getSharedPreferences("tokenCount", 0).edit();
                // For example, 10 tokens become 13, shown on the label and saved as 13.
                connecticut.tokens += 3;
                TextView connecticutText = connecticut.getTokenText();
                String connecticutFormat = connecticut.getString(R.string.token_string);
                // The array wraps the one new count and 1 states its size. The format text is the
                // token_string resource.
                TextFormatter.setFormattedText(new Object[]{connecticut.tokens}, 1, connecticutFormat, "format(format, *args)", connecticutText);
                connecticutEditor.putInt("INT_KEY", connecticut.tokens);
                // apply() updates the preferences in memory right away and finishes the disk write
                // in the background, reporting nothing back.
                connecticutEditor.apply();
                return;
            case 1:
                IowaLottoAmerica iowa = (IowaLottoAmerica) this.containerActivity;
                SharedPreferences.Editor iowaEditor = iowa.getSharedPreferences("tokenCount", 0).edit();
                iowa.tokens += 3;
                TextView iowaText = iowa.getTokenText();
                String iowaFormat = iowa.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{iowa.tokens}, 1, iowaFormat, "format(format, *args)", iowaText);
                iowaEditor.putInt("INT_KEY", iowa.tokens);
                iowaEditor.apply();
                return;
            case 2:
                MinnesotaLuckyForLife minnesota = (MinnesotaLuckyForLife) this.containerActivity;
                SharedPreferences.Editor minnesotaEditor = minnesota.getSharedPreferences("tokenCount", 0).edit();
                // This screen's counter is tokenCount, as is the default branch's, while cases 0,
                // 1 and 3 use tokens.
                minnesota.tokenCount += 3;
                TextView minnesotaText = minnesota.getTokenText();
                String minnesotaFormat = minnesota.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{minnesota.tokenCount}, 1, minnesotaFormat, "format(format, *args)", minnesotaText);
                minnesotaEditor.putInt("INT_KEY", minnesota.tokenCount);
                minnesotaEditor.apply();
                return;
            case 3:
                NorthDakotaLottoAmerica northDakota = (NorthDakotaLottoAmerica) this.containerActivity;
                SharedPreferences.Editor northDakotaEditor = northDakota.getSharedPreferences("tokenCount", 0).edit();
                northDakota.tokens += 3;
                TextView northDakotaText = northDakota.getTokenText();
                String northDakotaFormat = northDakota.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{northDakota.tokens}, 1, northDakotaFormat, "format(format, *args)", northDakotaText);
                northDakotaEditor.putInt("INT_KEY", northDakota.tokens);
                northDakotaEditor.apply();
                return;
            default:
                // Runs for index 4 and for any index outside 0 to 3.
                TennesseeCash4 tennessee = (TennesseeCash4) this.containerActivity;
                SharedPreferences.Editor tennesseeEditor = tennessee.getSharedPreferences("tokenCount", 0).edit();
                tennessee.tokenCount += 3;
                TextView tennesseeText = tennessee.getTokenText();
                String tennesseeFormat = tennessee.getString(R.string.token_string);
                TextFormatter.setFormattedText(new Object[]{tennessee.tokenCount}, 1, tennesseeFormat, "format(format, *args)", tennesseeText);
                tennesseeEditor.putInt("INT_KEY", tennessee.tokenCount);
                tennesseeEditor.apply();
                return;
        }
    }
}
