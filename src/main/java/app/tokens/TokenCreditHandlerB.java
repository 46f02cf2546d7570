package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaDC2;
import com.brararel.lottousa.activities.KansasLuckyForLife;
import com.brararel.lottousa.activities.MissouriLuckyForLife;
import com.brararel.lottousa.activities.OhioPick4;
import com.brararel.lottousa.activities.TexasLotto;

import b0.c_2;
import e.i_2;
import p2.p_2;
import w2.f_2;
import app.crypto.c00;

public final class TokenCreditHandlerB implements p_2 {
    public final int screenIndex;
    public final Object owner;

    public TokenCreditHandlerB(i_2 activity, int screenIndex) {
        this.screenIndex = screenIndex;
        this.owner = activity;
    }

    @Override
    public final void a(f_2 context) {
        switch (screenIndex) {
            case 0: {
                DistrictOfColumbiaDC2 activity = (DistrictOfColumbiaDC2) owner;
                int value = DistrictOfColumbiaDC2.ZERO;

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
                KansasLuckyForLife activity = (KansasLuckyForLife) owner;
                int value = KansasLuckyForLife.DEFAULT_POSITION;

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
            case 2: {
                MissouriLuckyForLife activity = (MissouriLuckyForLife) owner;
                int value = MissouriLuckyForLife.initialValue;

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
                OhioPick4 activity = (OhioPick4) owner;
                int value = OhioPick4.zero;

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
            default: {
                TexasLotto activity = (TexasLotto) owner;
                int value = TexasLotto.DEFAULT_VALUE;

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
        }
    }
}
