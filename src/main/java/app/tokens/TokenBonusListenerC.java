/*
 * Awards the rewarded-ad bonus for five game screens, keeping the screen as an Object plus an int
 * that identifies its class. onUserEarnedReward picks the branch for that int, casts the screen,
 * adds 3 to its counter, puts the formatted token_string text into its token label and saves the
 * count under INT_KEY in the tokenCount preferences. Each screen shares that file and key, so
 * whichever screen saves last decides the stored number.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.FloridaPick5;
import com.brararel.lottousa.activities.MaineGimme5;
import com.brararel.lottousa.activities.NewHampshireGimme5;
import com.brararel.lottousa.activities.PennsylvaniaCash5;
import com.brararel.lottousa.activities.VirginiaPick4;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusListenerC implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Branch selector: 0 FloridaPick5, 1 MaineGimme5, 2 NewHampshireGimme5, 3 PennsylvaniaCash5,
     * and any other value VirginiaPick4.
     */
    public final int kindOfA;
    /**
     * Typed as Object so unrelated screen classes fit one field; the switch casts it back per
     * branch.
     */
    public final Object activity;

    public TokenBonusListenerC(androidx.appcompat.app.AppCompatActivity activity, int kind) {
        super();
        kindOfA = kind;
        this.activity = activity;
    }

    // Adds three tokens to the game screen chosen by kindOfA and stores the new count
    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem reward) {
        SharedPreferences.Editor editor;
        TextView tokenText;
        String template;
        // The cast throws ClassCastException if activity does not match the class chosen by
        // kindOfA. The reward item's contents are not used, so the amount is always 3.
        switch (this.kindOfA) {
            case 0: {
                FloridaPick5 game = (FloridaPick5) activity;
                int nr = FloridaPick5.NONE;
                // Throws if activity is null, leaving tokens and preferences untouched.
                Intrinsics.checkNotNullParameter(game, "this$0");

                // The editor comes first, yet putInt follows the increment, so the saved value is
                // the new one. Mode 0 stands for Context.MODE_PRIVATE.
                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokenCount = game.tokenCount + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                // Example: tokenCount 10 rises to 13, the label is formatted with 13, and 13 is
                // written below.
                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokenCount}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokenCount);
                editor.apply();
                // apply() updates memory now and writes to storage in the background, giving no
                // result.
                return;
            }
            case 1: {
                MaineGimme5 game = (MaineGimme5) activity;
                int nr = MaineGimme5.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(game, "this$0");
                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokenCount = game.tokenCount + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokenCount}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                NewHampshireGimme5 game = (NewHampshireGimme5) activity;
                int nr = NewHampshireGimme5.ZERO;
                Intrinsics.checkNotNullParameter(game, "this$0");

                editor = game.getSharedPreferences("tokenCount", 0).edit();
                // NewHampshireGimme5, PennsylvaniaCash5 and VirginiaPick4 hold the count in
                // tokens, whereas FloridaPick5 and MaineGimme5 use tokenCount.
                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokens);
                editor.apply();
                return;
            }
            case 3: {
                PennsylvaniaCash5 game = (PennsylvaniaCash5) activity;
                int nr = PennsylvaniaCash5.ZERO_VALUE;
                Intrinsics.checkNotNullParameter(game, "this$0");

                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");
                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                // Writes the shared INT_KEY entry, replacing whatever another screen stored there.
                editor.putInt("INT_KEY", game.tokens);
                editor.apply();
                return;
            }
            // Handles kindOfA 4 and any value outside 0 to 3, including negatives.
            default: {
                VirginiaPick4 game = (VirginiaPick4) activity;
                Intrinsics.checkNotNullParameter(game, "this$0");

                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokens);
                editor.apply();
                return;
            }
        }
    }
}
