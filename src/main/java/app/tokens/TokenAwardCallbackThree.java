/*
 * Adds a fixed 3-token reward to one of five activity types after a rewarded ad, with kind
 * choosing the type. In each branch owner is cast, its counter is raised by 3, the token TextView
 * is refreshed with the formatted count and the count is saved under "INT_KEY" in the "tokenCount"
 * preferences. The RewardItem passed in is ignored.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.GeorgiaCash4Life;
import com.brararel.lottousa.activities.MaineMegabucksPlus;
import com.brararel.lottousa.activities.NewHampshirePick3;
import com.brararel.lottousa.activities.PennsylvaniaPick3;
import com.brararel.lottousa.activities.WashingtonKeno;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class TokenAwardCallbackThree implements OnUserEarnedRewardListener {
    /**
     * 0 to 3 select a named activity; every other value reaches the default branch.
     */
    public final int kind;
    /**
     * Must be an instance of the class matching kind, or the cast in that branch throws
     * ClassCastException.
     */
    public final Object owner;

    public TokenAwardCallbackThree(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (this.kind) {
            case 0:
                GeorgiaCash4Life activity = (GeorgiaCash4Life) this.owner;
                // Throws if owner is null, since the cast before it accepts null.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Mode 0 is Context.MODE_PRIVATE; every branch opens the same file, so they all
                // share one stored count.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // For example, 10 becomes 13, and 13 is then displayed and saved.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                // Fills the token_string resource with the new count and sets it on the TextView
                // before saving.
                TextFormatter.setFormattedText(new Object[]{activity.tokens}, 1, activity.getString(R.string.token_string), "format(format, *args)", tokenText);
                editor.putInt("INT_KEY", activity.tokens);
                // apply() writes in the background; the field and the TextView already show the
                // new value.
                editor.apply();
                return;
            case 1:
                MaineMegabucksPlus activity2 = (MaineMegabucksPlus) this.owner;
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
                NewHampshirePick3 activity3 = (NewHampshirePick3) this.owner;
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
                PennsylvaniaPick3 activity4 = (PennsylvaniaPick3) this.owner;
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                SharedPreferences sp4 = activity4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor4 = sp4.edit();
                // This activity's counter field is tokenCount, not tokens; the saved key is still
                // "INT_KEY".
                activity4.tokenCount = activity4.tokenCount + 3;
                TextView ttext4 = activity4.getTokenText();
                TextFormatter.setFormattedText(new Object[]{activity4.tokenCount}, 1, activity4.getString(R.string.token_string), "format(format, *args)", ttext4);
                editor4.putInt("INT_KEY", activity4.tokenCount);
                editor4.apply();
                return;

            // Covers kind 4 and any value outside 0 to 3, treating owner as WashingtonKeno.
            default:
                WashingtonKeno activity5 = (WashingtonKeno) this.owner;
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
