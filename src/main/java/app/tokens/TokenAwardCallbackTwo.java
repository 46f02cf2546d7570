/*
 * Credits 3 tokens to one of five activity types when the user earns an ad reward, with kind
 * selecting the type. Each branch casts owner, adds 3 to that activity's counter, shows the
 * formatted count in its token TextView and saves it under "INT_KEY" in the "tokenCount"
 * preferences file. The reward amount in RewardItem is not used.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC4;
import com.brararel.lottousa.activities.KansasSuperCash;
import com.brararel.lottousa.activities.MissouriPick4;
import com.brararel.lottousa.activities.OhioRollingCash5;
import com.brararel.lottousa.activities.TexasTwoStep;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenAwardCallbackTwo implements OnUserEarnedRewardListener {
    /**
     * Values 0 to 3 name a specific activity; anything else runs the default branch.
     */
    public final int kind;
    /**
     * Held as Object, so a kind that does not match owner's class only fails at the cast, with
     * ClassCastException.
     */
    public final Object owner;

    public TokenAwardCallbackTwo(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (this.kind) {
            case 0:
                DistrictOfColumbiaDC4 activity = (DistrictOfColumbiaDC4) this.owner;
                // The cast accepts null, so a null owner is caught here instead.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Mode 0 is Context.MODE_PRIVATE; all branches share this file and key, so the
                // last award sets the stored count.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // For example, a count of 0 becomes 3, which is shown and saved.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                // Puts the updated count into the token_string resource and sets the text, so the
                // display matches the saved value.
                TextFormatter.setFormattedText(new Object[]{activity.tokenCount}, 1, activity.getString(R.string.token_string), "format(format, *args)", tokenText);
                editor.putInt("INT_KEY", activity.tokenCount);
                // apply() saves without blocking, after the in-memory count has been updated.
                editor.apply();
                return;
            case 1:
                KansasSuperCash activity2 = (KansasSuperCash) this.owner;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                SharedPreferences sp2 = activity2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor2 = sp2.edit();
                // This activity and the next use a field named tokens; the others in this switch
                // use tokenCount.
                activity2.tokens = activity2.tokens + 3;
                TextView ttext2 = activity2.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity2.tokens}, 1, activity2.getString(R.string.token_string), "format(format, *args)", ttext2);
                editor2.putInt("INT_KEY", activity2.tokens);
                editor2.apply();
                return;
            case 2:
                MissouriPick4 activity3 = (MissouriPick4) this.owner;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                SharedPreferences sp3 = activity3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor3 = sp3.edit();
                activity3.tokens = activity3.tokens + 3;
                TextView ttext3 = activity3.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity3.tokens}, 1, activity3.getString(R.string.token_string), "format(format, *args)", ttext3);
                editor3.putInt("INT_KEY", activity3.tokens);
                editor3.apply();
                return;

            case 3:
                OhioRollingCash5 activity4 = (OhioRollingCash5) this.owner;
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                SharedPreferences sp4 = activity4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor4 = sp4.edit();
                activity4.tokenCount = activity4.tokenCount + 3;
                TextView ttext4 = activity4.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity4.tokenCount}, 1, activity4.getString(R.string.token_string), "format(format, *args)", ttext4);
                editor4.putInt("INT_KEY", activity4.tokenCount);
                editor4.apply();
                return;

            // Handles kind 4 and every unlisted value by treating owner as TexasTwoStep.
            default:
                TexasTwoStep activity5 = (TexasTwoStep) this.owner;
                Intrinsics.checkNotNullParameter(activity5, "this$0");
                SharedPreferences sp5 = activity5.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor5 = sp5.edit();
                activity5.tokenCount = activity5.tokenCount + 3;
                TextView ttext5 = activity5.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity5.tokenCount}, 1, activity5.getString(R.string.token_string), "format(format, *args)", ttext5);
                editor5.putInt("INT_KEY", activity5.tokenCount);
                editor5.apply();
                return;

        }
    }

}
