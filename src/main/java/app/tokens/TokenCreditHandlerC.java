/*
 * Applies a rewarded-ad token credit to one of five lottery screens chosen by screenIndex. The
 * listener casts owner to the matching activity and adds 3 to its counter. It refreshes the
 * on-screen token text through TextFormatter with the token_string format, and records the count
 * in the "tokenCount" preferences under "INT_KEY". GeorgiaCash3, NewHampshireLuckyForLife and
 * WashingtonDailyGame count in tokens; MaineLottoAmerica and PennsylvaniaMatch6Lotto count in
 * tokenCount.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.GeorgiaCash3;
import com.brararel.lottousa.activities.MaineLottoAmerica;
import com.brararel.lottousa.activities.NewHampshireLuckyForLife;
import com.brararel.lottousa.activities.PennsylvaniaMatch6Lotto;
import com.brararel.lottousa.activities.WashingtonDailyGame;

import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;

public final class TokenCreditHandlerC implements OnUserEarnedRewardListener {
    /**
     * The mapping is 0 GeorgiaCash3, 1 MaineLottoAmerica, 2 NewHampshireLuckyForLife, 3
     * PennsylvaniaMatch6Lotto, and anything else WashingtonDailyGame.
     */
    public final int screenIndex;
    /**
     * This is stored untyped and cast in each branch; passing an activity that does not match
     * screenIndex causes a ClassCastException at reward time.
     */
    public final Object owner;

    public TokenCreditHandlerC(AppCompatActivity activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    /**
     * The amount is fixed at 3 per call, independent of the RewardItem. Order per branch: raise
     * the counter, redraw the label, save, so the display and storage agree.
     */
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        switch (screenIndex) {
            case 0: {
                GeorgiaCash3 activity = (GeorgiaCash3) owner;
                int value = GeorgiaCash3.initialValue;

                // A null owner fails here, before the preferences or the label are used.
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Mode 0 is MODE_PRIVATE; the store name and key are shared with every other
                // screen, so only one count survives across screens.
                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // Worked example: 10 tokens become 13, and 13 is both shown and saved.
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                // The label text comes from token_string filled with the new count as its only
                // argument.
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                // apply() makes the new value readable at once and writes it to disk in the
                // background.
                editor.apply();
                break;
            }
            case 1: {
                MaineLottoAmerica activity = (MaineLottoAmerica) owner;
                int value = MaineLottoAmerica.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // MaineLottoAmerica keeps its counter in tokenCount; the rest matches case 0.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            case 2: {
                NewHampshireLuckyForLife activity = (NewHampshireLuckyForLife) owner;
                int value = NewHampshireLuckyForLife.ZERO;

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
                PennsylvaniaMatch6Lotto activity = (PennsylvaniaMatch6Lotto) owner;
                int value = PennsylvaniaMatch6Lotto.DEFAULT_INDEX;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                // PennsylvaniaMatch6Lotto also uses tokenCount.
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            default: {
                // This branch covers 4 and any other unlisted index, including negatives.
                WashingtonDailyGame activity = (WashingtonDailyGame) owner;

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
        }
    }
}
