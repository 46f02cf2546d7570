package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutLuckyForLife;
import com.brararel.lottousa.activities.IndianaHoosierLotto;
import com.brararel.lottousa.activities.MinnesotaGopher5;
import com.brararel.lottousa.activities.NorthCarolinaPick4;
import com.brararel.lottousa.activities.TennesseeCash;

import java.util.Arrays;

import e.i_2;
import p2.p_2;
import w2.f_2;
import app.crypto.c00;

/**
 * activityType must match the runtime class of the activity passed in, or the cast in a throws
 * ClassCastException.
 */
public final class TokenBonusTask implements p_2 {
    public final int activityType;
    public final Object activity;

    public TokenBonusTask(i_2 activity, int activityType) {
        this.activityType = activityType;
        this.activity = activity;
    }

    // Adds three tokens to the activity chosen by activityType, shows and stores the new count.
    @Override
    public final void a(f_2 item) {
        // 0 is ConnecticutLuckyForLife, 1 IndianaHoosierLotto, 2 MinnesotaGopher5 and 3
        // NorthCarolinaPick4. Any other value, including a negative one, is treated as
        // TennesseeCash.
        switch (this.activityType) {
            case 0: {
                ConnecticutLuckyForLife connecticut = (ConnecticutLuckyForLife) this.activity;
                int defaultValue = ConnecticutLuckyForLife.ZERO;
                c00.i(connecticut, "this$0");
                // Every branch writes the same "tokenCount" file and "INT_KEY" key in private
                // mode. All five activities therefore share one stored count, and the last write
                // wins.
                SharedPreferences.Editor editor = connecticut.getSharedPreferences("tokenCount", 0).edit();
                // Example: 5 tokens become 8, the label shows 8 and 8 is stored. At
                // Integer.MAX_VALUE the sum wraps to a negative number.
                connecticut.tokens = connecticut.tokens + 3;
                TextView tokenText = connecticut.getTokenText();
                String format = connecticut.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                // The count is the only format argument, so a token_string that needs more than
                // one argument makes String.format throw.
                String text = String.format(format, Arrays.copyOf(new Object[]{connecticut.tokens}, 1));
                c00.h(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", connecticut.tokens);
                // apply writes to disk in the background, so the field and the label are updated
                // before the stored value is.
                editor.apply();
                return;
            }
            case 1: {
                IndianaHoosierLotto indiana = (IndianaHoosierLotto) this.activity;
                int defaultValue = IndianaHoosierLotto.DEFAULT_INDEX;
                c00.i(indiana, "this$0");
                SharedPreferences.Editor editor = indiana.getSharedPreferences("tokenCount", 0).edit();
                indiana.tokenCount = indiana.tokenCount + 3;
                TextView tokenText = indiana.getTokenText();
                String format = indiana.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{indiana.tokenCount}, 1));
                c00.h(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", indiana.tokenCount);
                editor.apply();
                return;
            }
            case 2: {
                MinnesotaGopher5 minnesota = (MinnesotaGopher5) this.activity;
                int defaultValue = MinnesotaGopher5.DEFAULT_INT;
                c00.i(minnesota, "this$0");
                SharedPreferences.Editor editor = minnesota.getSharedPreferences("tokenCount", 0).edit();
                minnesota.tokens = minnesota.tokens + 3;
                TextView tokenText = minnesota.getTokenText();
                String format = minnesota.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{minnesota.tokens}, 1));
                c00.h(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", minnesota.tokens);
                editor.apply();
                return;
            }
            case 3: {
                NorthCarolinaPick4 northCarolina = (NorthCarolinaPick4) this.activity;
                int defaultValue = NorthCarolinaPick4.DEFAULT_VALUE;
                c00.i(northCarolina, "this$0");
                SharedPreferences.Editor editor = northCarolina.getSharedPreferences("tokenCount", 0).edit();
                northCarolina.tokens = northCarolina.tokens + 3;
                TextView tokenText = northCarolina.getTokenText();
                String format = northCarolina.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{northCarolina.tokens}, 1));
                c00.h(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", northCarolina.tokens);
                editor.apply();
                return;
            }
            default: {
                TennesseeCash tennessee = (TennesseeCash) this.activity;
                int defaultValue = TennesseeCash.defaultValue;
                c00.i(tennessee, "this$0");
                SharedPreferences.Editor editor = tennessee.getSharedPreferences("tokenCount", 0).edit();
                tennessee.tokenCount = tennessee.tokenCount + 3;
                TextView tokenText = tennessee.getTokenText();
                String format = tennessee.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                String text = String.format(format, Arrays.copyOf(new Object[]{tennessee.tokenCount}, 1));
                c00.h(text, "format(format, *args)");
                tokenText.setText(text);
                editor.putInt("INT_KEY", tennessee.tokenCount);
                editor.apply();
                return;
            }
        }
    }
}
