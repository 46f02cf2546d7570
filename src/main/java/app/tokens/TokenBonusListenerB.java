/*
 * Grants the rewarded-ad bonus for five game screens: the screen is stored as an Object beside an
 * int that names its class. When the ad reports a reward, the matching branch casts the screen,
 * raises its token field by 3, rewrites its token label from the token_string resource, and saves
 * the new count under INT_KEY in the tokenCount preferences. The same file and key serve every
 * screen, so each save overwrites the previous one.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DelawarePlay4;
import com.brararel.lottousa.activities.KansasLottoAmerica;
import com.brararel.lottousa.activities.MissouriLotto;
import com.brararel.lottousa.activities.OhioPick3;
import com.brararel.lottousa.activities.TexasDaily4;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class TokenBonusListenerB implements com.google.android.gms.ads.OnUserEarnedRewardListener {
    /**
     * Chooses the branch: 0 DelawarePlay4, 1 KansasLottoAmerica, 2 MissouriLotto, 3 OhioPick3, and
     * any other value TexasDaily4.
     */
    public final int kindOfA;
    /**
     * Stored untyped so one listener class can wrap screens of different classes; each branch
     * restores the type with a cast.
     */
    public final Object activity;

    public TokenBonusListenerB(androidx.appcompat.app.AppCompatActivity activity, int kind) {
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
        // A mismatch between kindOfA and the real class of activity ends in ClassCastException.
        // The reward item is ignored and the bonus is always 3.
        switch (this.kindOfA) {
            case 0: {
                DelawarePlay4 game = (DelawarePlay4) activity;
                // Throws on a null activity before any state changes.
                Intrinsics.checkNotNullParameter(game, "this$0");
                // Opened before the increment; the putInt below runs after it, so the stored
                // number is the raised one. Mode 0 is private mode.
                editor = game.getSharedPreferences("tokenCount", 0).edit();
                game.tokenCount = game.tokenCount + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                // Example: tokenCount 0 becomes 3, the label shows the pattern filled with 3, and
                // 3 is saved.
                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokenCount}, 1));

                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                editor.putInt("INT_KEY", game.tokenCount);
                // apply() changes the in-memory copy immediately and persists asynchronously, with
                // no success signal.
                editor.apply();
                return;
            }
            case 1: {
                KansasLottoAmerica game = (KansasLottoAmerica) activity;
                int nr = KansasLottoAmerica.ZERO;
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
                MissouriLotto game = (MissouriLotto) activity;
                int nr = MissouriLotto.defaultCount;
                Intrinsics.checkNotNullParameter(game, "this$0");

                editor = game.getSharedPreferences("tokenCount", 0).edit();
                // MissouriLotto, OhioPick3 and TexasDaily4 name their counter tokens;
                // DelawarePlay4 and KansasLottoAmerica use tokenCount.
                game.tokens = game.tokens + 3;
                tokenText = game.getTokenText();
                template = game.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(template, "getString(R.string.token_string)");

                String text = String.format(template, Arrays.copyOf(new Object[]{game.tokens}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                tokenText.setText(text);

                // Same INT_KEY as every other branch, so this overwrites any count another screen
                // saved.
                editor.putInt("INT_KEY", game.tokens);
                editor.apply();
                return;
            }
            case 3: {
                OhioPick3 game = (OhioPick3) activity;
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
            // Taken for kindOfA 4 and for every value outside 0 to 3, negatives included.
            default: {
                TexasDaily4 game = (TexasDaily4) activity;
                int nr = TexasDaily4.ZERO;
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
