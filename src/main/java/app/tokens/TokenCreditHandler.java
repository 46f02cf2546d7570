package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArizonaPick3;
import com.brararel.lottousa.activities.GeorgiaJumboBucksLotto;
import com.brararel.lottousa.activities.MarylandBonusMatch5;
import com.brararel.lottousa.activities.NewJerseyCash5;
import com.brararel.lottousa.activities.PennsylvaniaTreasureHunt;
import com.brararel.lottousa.activities.WestVirginiaCash25;

import b0.c_2;
import e.i_2;
import p2.p_2;
import w2.f_2;
import app.crypto.c00;

public final class TokenCreditHandler implements p_2 {
    public final int screenIndex;
    public final Object owner;

    public TokenCreditHandler(i_2 activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    @Override
    public final void a(f_2 context) {
        switch (screenIndex) {
            case 0: {
                ArizonaPick3 activity = (ArizonaPick3) owner;
                int value = ArizonaPick3.ZERO_VALUE;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            case 1: {
                GeorgiaJumboBucksLotto activity = (GeorgiaJumboBucksLotto) owner;
                int value = GeorgiaJumboBucksLotto.DEFAULT_VALUE;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            case 2: {
                MarylandBonusMatch5 activity = (MarylandBonusMatch5) owner;
                int value = MarylandBonusMatch5.DEFAULT_VALUE;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            case 3: {
                NewJerseyCash5 activity = (NewJerseyCash5) owner;
                int value = NewJerseyCash5.ZERO_VALUE;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
            case 4: {
                PennsylvaniaTreasureHunt activity = (PennsylvaniaTreasureHunt) owner;
                int value = PennsylvaniaTreasureHunt.ZERO;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokenCount = activity.tokenCount + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokenCount)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokenCount);
                editor.apply();
                break;
            }
            default: {
                WestVirginiaCash25 activity = (WestVirginiaCash25) owner;
                int value = WestVirginiaCash25.ZERO;

                c00.i(activity, "this$0");

                SharedPreferences.Editor editor = activity.getSharedPreferences("tokenCount", 0).edit();
                activity.tokens = activity.tokens + 3;
                TextView tokenText = activity.getTokenText();
                String format = activity.getString(R.string.token_string);
                c00.h(format, "getString(R.string.token_string)");
                c_2.e(new Object[]{Integer.valueOf(activity.tokens)}, 1, format, "format(format, *args)", tokenText);

                editor.putInt("INT_KEY", activity.tokens);
                editor.apply();
                break;
            }
        }
    }
}
