package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.GeorgiaCash3;
import com.brararel.lottousa.activities.MaineLottoAmerica;
import com.brararel.lottousa.activities.NewHampshireLuckyForLife;
import com.brararel.lottousa.activities.PennsylvaniaMatch6Lotto;
import com.brararel.lottousa.activities.WashingtonDailyGame;

import b0.c_2;
import e.i_2;
import p2.p_2;
import w2.f_2;
import app.crypto.c00;

public final class TokenCreditHandlerC implements p_2 {
    public final int screenIndex;
    public final Object owner;

    public TokenCreditHandlerC(i_2 activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    @Override
    public final void a(f_2 context) {
        switch (screenIndex) {
            case 0: {
                GeorgiaCash3 activity = (GeorgiaCash3) owner;
                int value = GeorgiaCash3.initialValue;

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
                MaineLottoAmerica activity = (MaineLottoAmerica) owner;
                int value = MaineLottoAmerica.DEFAULT_VALUE;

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
                NewHampshireLuckyForLife activity = (NewHampshireLuckyForLife) owner;
                int value = NewHampshireLuckyForLife.ZERO;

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
            case 3: {
                PennsylvaniaMatch6Lotto activity = (PennsylvaniaMatch6Lotto) owner;
                int value = PennsylvaniaMatch6Lotto.DEFAULT_INDEX;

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
                WashingtonDailyGame activity = (WashingtonDailyGame) owner;
                int value = WashingtonDailyGame.ZERO;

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
