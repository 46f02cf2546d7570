/*
 * Grants a rewarded-ad bonus of 3 tokens to one of six activity types, chosen by kind. Each branch
 * casts owner to its activity, raises that activity's counter, refreshes its token TextView with
 * the formatted count and saves the new count under "INT_KEY" in the "tokenCount" preferences
 * file. The RewardItem amount is not read, so the bonus is always 3 whatever the ad reports. Every
 * branch writes the same file and key, so the last award from any of these activities sets the
 * stored count.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaTripleTwist;
import com.brararel.lottousa.activities.Idaho5StarDraw;
import com.brararel.lottousa.activities.MarylandMultiMatch;
import com.brararel.lottousa.activities.NewJerseyPick4;
import com.brararel.lottousa.activities.PuertoRicoLoteriaTradicional;
import com.brararel.lottousa.activities.WestVirginiaDaily4;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenAwardCallbackOne implements OnUserEarnedRewardListener {
    /**
     * Selects the branch: 0 to 4 map to fixed activity types, and any other value falls to the
     * default case.
     */
    public final int kind;
    /**
     * Stored as Object and cast in each branch, so it must be an instance of the activity type
     * that matches kind.
     */
    public final Object owner;

    public TokenAwardCallbackOne(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        // A kind that does not match owner's real class ends in ClassCastException at the cast.
        switch (this.kind) {
            case 0:
                ArizonaTripleTwist activity = (ArizonaTripleTwist) this.owner;
                // The cast lets null through, so this check is the step that throws if owner is
                // null.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Mode 0 is Context.MODE_PRIVATE; the file name is the one every branch here uses.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Adds the fixed bonus; for example, 5 tokens become 8, and 8 is both shown and
                // stored.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                // Formats the new count with the token_string resource and writes the result into
                // the token TextView, so the screen matches the count before it is saved.
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, activity.getString(R.string.token_string), "format(format, *args)", tokenText);
                editor.putInt("INT_KEY", activity.tokens);
                // apply() saves in the background without blocking; the in-memory count already
                // holds the new value.
                editor.apply();
                return;
            case 1:
                Idaho5StarDraw activity2 = (Idaho5StarDraw) this.owner;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                SharedPreferences sp2 = activity2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor2 = sp2.edit();
                activity2.tokens = activity2.tokens + 3;
                TextView ttext2 = activity2.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity2.tokens}, 1, activity2.getString(R.string.token_string), "format(format, *args)", ttext2);
                editor2.putInt("INT_KEY", activity2.tokens);
                editor2.apply();
                return;
            case 2:
                MarylandMultiMatch activity3 = (MarylandMultiMatch) this.owner;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                SharedPreferences sp3 = activity3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor3 = sp3.edit();
                // This activity keeps its count in tokenCount rather than tokens, but the stored
                // key is the same.
                activity3.tokenCount = activity3.tokenCount + 3;
                TextView ttext3 = activity3.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity3.tokenCount}, 1, activity3.getString(R.string.token_string), "format(format, *args)", ttext3);
                editor3.putInt("INT_KEY", activity3.tokenCount);
                editor3.apply();
                return;

            case 3:
                NewJerseyPick4 activity4 = (NewJerseyPick4) this.owner;
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                SharedPreferences sp4 = activity4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor4 = sp4.edit();
                activity4.tokenCount = activity4.tokenCount + 3;
                TextView ttext4 = activity4.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity4.tokenCount}, 1, activity4.getString(R.string.token_string), "format(format, *args)", ttext4);
                editor4.putInt("INT_KEY", activity4.tokenCount);
                editor4.apply();
                return;

            case 4:
                PuertoRicoLoteriaTradicional activity5 = (PuertoRicoLoteriaTradicional) this.owner;
                Intrinsics.checkNotNullParameter(activity5, "this$0");
                SharedPreferences sp5 = activity5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor5 = sp5.edit();
                activity5.tokens = activity5.tokens + 3;
                TextView ttext5 = activity5.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity5.tokens}, 1, activity5.getString(R.string.token_string), "format(format, *args)", ttext5);
                editor5.putInt("INT_KEY", activity5.tokens);
                editor5.apply();
                return;

            // Catches kind 5 and any other value not listed, so an unexpected kind is treated as
            // WestVirginiaDaily4.
            default:
                WestVirginiaDaily4 activity6 = (WestVirginiaDaily4) this.owner;
                Intrinsics.checkNotNullParameter(activity6, "this$0");
                SharedPreferences sp6 = activity6.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor6 = sp6.edit();
                activity6.tokens = activity6.tokens + 3;
                TextView ttext6 = activity6.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity6.tokens}, 1, activity6.getString(R.string.token_string), "format(format, *args)", ttext6);
                editor6.putInt("INT_KEY", activity6.tokens);
                editor6.apply();
                return;

        }
    }

}
