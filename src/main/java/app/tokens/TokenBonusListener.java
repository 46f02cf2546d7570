/*
 * Handles the reward callback from a Google Mobile Ads rewarded ad for six different game screens.
 * The constructor keeps the screen as a plain Object together with an int that picks its type;
 * onUserEarnedReward casts it back, adds 3 to that screen's token field, refreshes its token label
 * from the token_string resource and saves the count to SharedPreferences. All six screens write
 * to the same preferences file and key, so the value saved last is the one kept.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaFantasy5;
import com.brararel.lottousa.activities.GeorgiaFantasy5;
import com.brararel.lottousa.activities.MainePick4;
import com.brararel.lottousa.activities.NewJerseyCash4Life;
import com.brararel.lottousa.activities.PennsylvaniaPick5;
import com.brararel.lottousa.activities.WashingtonMatch4;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusListener implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Picks the screen type: 0 to 4 each map to one class, and any other value is handled by the
     * default branch.
     */
    public final int kindOfA;
    /**
     * Held as Object so one listener can serve screens of unrelated classes; the switch casts it
     * according to kindOfA.
     */
    public final Object activity;

    public TokenBonusListener(androidx.appcompat.app.AppCompatActivity activity, int kind) {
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
        // Each cast throws ClassCastException when activity is not the class that matches kindOfA.
        // The reward item's type and amount are never read; every branch adds a fixed 3.
        switch (this.kindOfA) {
            case 0: {
                ArizonaFantasy5 game = (ArizonaFantasy5) activity;
                // Throws if activity is null, before any field or preference changes.
                Intrinsics.checkNotNullParameter(game, "this$0");
                // The editor is opened before the field is changed, but putInt runs afterwards, so
                // it records the increased count. Mode 0 is Context.MODE_PRIVATE.
                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                String pattern = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(pattern, "getString(R.string.token_string)");
                // Example: tokens 5 becomes 8, the pattern is formatted with 8, and the same 8 is
                // stored below, so the label and the saved value agree.
                String format = String.format(pattern, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                tokenText.setText(format);

                editor.putInt("INT_KEY", game.tokens);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background without reporting failure.
                editor.apply();
                return;
            }
            case 1: {
                GeorgiaFantasy5 game = (GeorgiaFantasy5) activity;
                Intrinsics.checkNotNullParameter(game, "this$0");
                editor = game.getSharedPreferences("tokenCount", 0).edit();

                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                String pattern = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(pattern, "getString(R.string.token_string)");
                String text = String.format(pattern, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokens);
                editor.apply();
                return;
            }
            case 2: {
                MainePick4 game = (MainePick4) activity;
                Intrinsics.checkNotNullParameter(game, "this$0");

                editor = game.getSharedPreferences("tokenCount", 0).edit();

                // MainePick4 keeps its count in tokenCount rather than tokens; apart from the
                // field name the steps match case 0.
                game.tokenCount = game.tokenCount + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokenCount}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                // Goes to the same INT_KEY entry as every other screen, replacing whatever count
                // another screen saved there.
                editor.putInt("INT_KEY", game.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                NewJerseyCash4Life game = (NewJerseyCash4Life) activity;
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
            case 4: {
                PennsylvaniaPick5 game = (PennsylvaniaPick5) activity;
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
            // Runs for kindOfA 5 and for any value outside 0 to 4, including negatives, so such
            // values must belong to a WashingtonMatch4.
            default: {
                WashingtonMatch4 game = (WashingtonMatch4) activity;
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
