/*
 * Rewarded-ad listener that adds tokens on one of five lottery screens chosen by screenIndex. On a
 * reward it casts owner to that screen's class and adds 3 to its counter. It then rewrites the
 * token label using the token_string format and persists the count under "INT_KEY" in the
 * "tokenCount" preferences. Only TexasLotto names its counter tokenCount; the other screens use
 * tokens.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC2;
import com.brararel.lottousa.activities.KansasLuckyForLife;
import com.brararel.lottousa.activities.MissouriLuckyForLife;
import com.brararel.lottousa.activities.OhioPick4;
import com.brararel.lottousa.activities.TexasLotto;

import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;

public final class TokenCreditHandlerB implements OnUserEarnedRewardListener {
    /**
     * The mapping is 0 DistrictOfColumbiaDC2, 1 KansasLuckyForLife, 2 MissouriLuckyForLife, 3
     * OhioPick4, and any other value TexasLotto.
     */
    public final int screenIndex;
    /**
     * The owner must match the class chosen by screenIndex; a mismatch surfaces as a
     * ClassCastException only when the reward callback runs.
     */
    public final Object owner;

    public TokenCreditHandlerB(AppCompatActivity activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    /**
     * Each reward adds exactly 3 whatever the RewardItem carries. The counter is updated before
     * the label and storage, so both reflect the new value.
     */
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (screenIndex) {
            case 0: {
                DistrictOfColumbiaDC2 activity = (DistrictOfColumbiaDC2) owner;

                // This rejects a null owner up front instead of failing later on a field access.
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // All screens share this MODE_PRIVATE store and key, so a credit on any screen
                // overwrites the value saved by another.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Worked example: 0 tokens become 3 after one reward and 6 after two.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // The updated count is formatted into token_string and shown on this screen's
                // token label.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                // apply() writes asynchronously, so the count is current in memory immediately
                // while the disk write finishes later.
                editor.apply();
                break;
            }
            case 1: {
                KansasLuckyForLife activity = (KansasLuckyForLife) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // KansasLuckyForLife follows the same steps on its tokens field.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            case 2: {
                MissouriLuckyForLife activity = (MissouriLuckyForLife) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            case 3: {
                OhioPick4 activity = (OhioPick4) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // OhioPick4 is credited the same way through tokens.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            default: {
                // This branch is reached for 4 and any other unlisted index, so the owner then has
                // to be a TexasLotto.
                TexasLotto activity = (TexasLotto) owner;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Unlike the other branches here, this screen's counter is tokenCount.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
        }
    }
}
