/*
 * Grants three tokens after a rewarded ad, on one of five game screens selected by kind. The
 * constructor records the screen and the kind; the ads library later calls onUserEarnedReward,
 * whose switch casts owner to the class that kind selects, raises that screen's token field,
 * refreshes its token label from a format string and saves the new total to shared preferences.
 * The branches repeat the same steps and differ only in the cast class and the name of the token
 * field.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutPlay3;
import com.brararel.lottousa.activities.IndianaQuickDraw;
import com.brararel.lottousa.activities.MinnesotaLottoAmerica;
import com.brararel.lottousa.activities.NorthDakota2By2;
import com.brararel.lottousa.activities.TennesseeCash3;

import com.google.android.gms.ads.rewarded.RewardItem;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;

public final class TokenBonusAction3 implements OnUserEarnedRewardListener {
    /**
     * Selects the branch: 0 ConnecticutPlay3, 1 IndianaQuickDraw, 2 MinnesotaLottoAmerica, 3
     * NorthDakota2By2, and any other value, negatives included, TennesseeCash3.
     */
    public final int kind;
    /**
     * Held as Object and cast only in the chosen branch, so an activity whose class does not match
     * kind fails with ClassCastException when the reward arrives, not at construction.
     */
    public final Object owner;

    public TokenBonusAction3(AppCompatActivity baseActivity, int kind) {
        this.kind = kind;
        this.owner = baseActivity;
    }

    // Adds three tokens, shows the new count and stores it.
    @Override
    public final void onUserEarnedReward(RewardItem context) {
        SharedPreferences.Editor editor;
        TextView view;
        Object[] args;
        switch (this.kind) {
            case 0: {
                ConnecticutPlay3 activity = (ConnecticutPlay3) this.owner;
                // Throws only for a null owner; it runs after the cast, so an activity of the
                // wrong class has already failed one line earlier.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Every branch opens the preferences file tokenCount and writes key INT_KEY, so
                // all five screens write one shared stored value and the last one to apply sets
                // it.
                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("tokenCount", 0).edit();
                // The field is raised before formatting and saving so that the label and the
                // stored value show the same total, e.g. 7 becomes 10, and 10 is both displayed
                // and saved.
                activity.tokens += 3;
                TextView tokenText = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                args = new Object[]{activity.tokens};
                view = tokenText;
                editor = prefsEditor;
                // The count argument 1 matches the one-element args array holding the new total.
                TextFormatter.setFormattedText(args, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so this callback does not block on storage.
                editor.apply();
                return;
            }
            case 1: {
                IndianaQuickDraw activity = (IndianaQuickDraw) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("tokenCount", 0).edit();
                // This screen keeps its count in tokenCount rather than tokens; the other steps
                // match case 0.
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                args = new Object[]{activity.tokenCount};
                view = tokenText;
                editor = prefsEditor;
                TextFormatter.setFormattedText(args, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                MinnesotaLottoAmerica activity = (MinnesotaLottoAmerica) this.owner;
                int i = MinnesotaLottoAmerica.INITIAL_ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                args = new Object[]{activity.tokenCount};
                view = tokenText;
                editor = prefsEditor;
                TextFormatter.setFormattedText(args, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
            case 3: {
                NorthDakota2By2 activity = (NorthDakota2By2) this.owner;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens += 3;
                TextView tokenText = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                args = new Object[]{activity.tokens};
                view = tokenText;
                editor = prefsEditor;
                TextFormatter.setFormattedText(args, 1, string, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                return;
            }
            default: {
                // Reached for every kind outside 0 to 3, so any unexpected kind casts owner to
                // TennesseeCash3.
                TennesseeCash3 activity = (TennesseeCash3) this.owner;
                int i = TennesseeCash3.ZERO;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences.Editor edit = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount += 3;
                TextView tokenText = activity.getTokenText();
                String string = activity.getString(R.string.token_string);
                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.token_string)");
                Object[] formatArgs = {activity.tokenCount};
                view = tokenText;
                editor = edit;
                args = formatArgs;
                int count = 1;
                String format = string;
                TextFormatter.setFormattedText(args, count, format, "format(format, *args)", view);
                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                return;
            }
        }
    }
}
