package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaThePick;
import com.brararel.lottousa.activities.Idaho2By2;
import com.brararel.lottousa.activities.MarylandCash4Life;
import com.brararel.lottousa.activities.NewJerseyPick3;
import com.brararel.lottousa.activities.Powerball;
import com.brararel.lottousa.activities.WestVirginiaDaily3;

import actions.ActionContext;
import listeners.ActionCallback;
import text.TextFormatter;
import ui.BaseActivity;
import app.crypto.Checks;

/**
 * Adds three tokens to the activity's token count, shows the new count and stores it.
 */
public final class TokenBonusAction implements ActionCallback {

    /**
     * Declared as Object. onAction casts it to the class that bonus selects, so a mismatched pair
     * throws ClassCastException.
     */
    public final Object activity;
    /**
     * Picks the activity class, not the amount added. 0 ArizonaThePick, 1 Idaho2By2, 2
     * MarylandCash4Life, 3 NewJerseyPick3, 4 Powerball; any other value is treated as
     * WestVirginiaDaily3.
     */
    public final int bonus;

    public TokenBonusAction(BaseActivity activity,
                            int bonus) {
        this.activity = activity;
        this.bonus = bonus;
    }

    @Override
    public final void onAction(ActionContext context) {
        // Every branch runs the same steps on its own class: add 3, show the count, then save it
        // under INT_KEY in the tokenCount preferences file.
        switch (bonus) {

            case 0: {
                final ArizonaThePick arizonaThePick = (ArizonaThePick) activity;
                int defaultIndex = ArizonaThePick.DEFAULT_INDEX;
                // A null activity passes the cast and is rejected here, before anything changes.
                Checks.checkParameterNotNull(arizonaThePick, "this$0");
                // Mode 0 is Context.MODE_PRIVATE. Every branch uses this file name and key, so all
                // six classes write one shared stored count.
                SharedPreferences sharedPrefs = arizonaThePick.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // There is no upper bound, and the int wraps to a negative value past
                // Integer.MAX_VALUE. Example: 5 tokens become 8.
                arizonaThePick.tokens = arizonaThePick.tokens + 3;
                TextView tokenText = arizonaThePick.getTokenText();
                String tokenString = arizonaThePick.getString(R.string.token_string);
                Checks.checkValueNotNull(tokenString, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{arizonaThePick.tokens}, 1, tokenString, "format(format, *args)", tokenText);
                // Saved after the field is updated, so the screen and the stored value hold the
                // same number. apply writes in the background and reports no failure.
                editor.putInt("INT_KEY", arizonaThePick.tokens);
                editor.apply();
                break;
            }

            case 1: {
                final Idaho2By2 idaho2By2 = (Idaho2By2) activity;
                int defaultIndex = Idaho2By2.DEFAULT_INDEX;
                Checks.checkParameterNotNull(idaho2By2, "this$0");
                SharedPreferences sharedPrefs = idaho2By2.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Same steps as case 0, but this class keeps its count in tokenCount rather than
                // tokens.
                idaho2By2.tokenCount = idaho2By2.tokenCount + 3;
                TextView shared = idaho2By2.getTokenText();

                String str = idaho2By2.getString(R.string.token_string);
                Checks.checkValueNotNull(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{ idaho2By2.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", idaho2By2.tokenCount);
                editor.apply();
                break;
            }

            case 2: {
                final MarylandCash4Life marylandCash4Life = (MarylandCash4Life) activity;
                int defaultIndex = MarylandCash4Life.DEFAULT_INDEX;
                Checks.checkParameterNotNull(marylandCash4Life, "this$0");
                SharedPreferences sharedPrefs = marylandCash4Life.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // This class also keeps its count in tokenCount.
                marylandCash4Life.tokenCount = marylandCash4Life.tokenCount + 3;
                TextView shared = marylandCash4Life.getTokenText();

                String str = marylandCash4Life.getString(R.string.token_string);
                Checks.checkValueNotNull(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{marylandCash4Life.tokenCount}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", marylandCash4Life.tokenCount);
                editor.apply();
                break;
            }

            case 3: {
                final NewJerseyPick3 newJerseyPick3 = (NewJerseyPick3) activity;
                int defaultIndex = NewJerseyPick3.DEFAULT_INDEX;
                Checks.checkParameterNotNull(newJerseyPick3, "this$0");
                SharedPreferences sharedPrefs = newJerseyPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                newJerseyPick3.tokens = newJerseyPick3.tokens + 3;
                TextView shared = newJerseyPick3.getTokenText();

                String str = newJerseyPick3.getString(R.string.token_string);
                Checks.checkValueNotNull(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{newJerseyPick3.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", newJerseyPick3.tokens);
                editor.apply();
                break;
            }

            case 4: {
                final Powerball powerball = (Powerball) activity;
                int defaultIndex = Powerball.DEFAULT_INDEX;
                Checks.checkParameterNotNull(powerball, "this$0");
                SharedPreferences sharedPrefs = powerball.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                powerball.tokens = powerball.tokens + 3;
                TextView shared = powerball.getTokenText();

                String str = powerball.getString(R.string.token_string);
                Checks.checkValueNotNull(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{powerball.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", powerball.tokens);
                editor.apply();
                break;
            }

            default: {
                final WestVirginiaDaily3 westVirginiaDaily3 = (WestVirginiaDaily3) activity;
                int defaultIndex = WestVirginiaDaily3.DEFAULT_INDEX;
                Checks.checkParameterNotNull(westVirginiaDaily3, "this$0");
                SharedPreferences sharedPrefs = westVirginiaDaily3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                westVirginiaDaily3.tokens = westVirginiaDaily3.tokens + 3;
                TextView shared = westVirginiaDaily3.getTokenText();

                String str = westVirginiaDaily3.getString(R.string.token_string);
                Checks.checkValueNotNull(str, "getString(R.string.token_string)");
                TextFormatter.setFormattedText(new Object[]{westVirginiaDaily3.tokens}, 1, str, "format(format, *args)", shared);

                editor.putInt("INT_KEY", westVirginiaDaily3.tokens);
                editor.apply();
                break;
            }

        }
    }
}
