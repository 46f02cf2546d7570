/*
 * Handles a rewarded-ad reward by adding three tokens to one of five lottery activities, chosen by
 * caseIndex. The constructor keeps the activity as an Object, and onUserEarnedReward casts it to
 * the class tied to caseIndex, so a mismatched pair throws ClassCastException. Each branch raises
 * the count, shows it through the token_string format in the activity's token TextView, and saves
 * it under INT_KEY in the tokenCount preferences file. That file and key are the same in every
 * branch, so all five activities share one stored count.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DelawareLuckyForLife;
import com.brararel.lottousa.activities.IowaPick3;
import com.brararel.lottousa.activities.MississippiCash3;
import com.brararel.lottousa.activities.OhioClassicLotto;
import com.brararel.lottousa.activities.TennesseeLottoAmerica;

import java.util.Arrays;

public final class LottoTokenRewardDispatcherTwo implements com.google.android.gms.ads.OnUserEarnedRewardListener {

    /**
     * Values 0 to 3 map to DelawareLuckyForLife, IowaPick3, MississippiCash3 and OhioClassicLotto.
     * Every other value, including negatives, reaches the TennesseeLottoAmerica branch.
     */
    public final int caseIndex;

    /**
     * This field is stored as Object, so each branch casts it back to a concrete activity class.
     */
    public final Object activity;

    public LottoTokenRewardDispatcherTwo(androidx.appcompat.app.AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;

    }

    // Adds three tokens to the activity's count, shows it and stores it.
    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem actionContext) {
        // In each branch the increment comes first, so the displayed text and the saved value both
        // reflect the new count.
        switch (caseIndex) {
            case 0:
                DelawareLuckyForLife delawareLuckyForLife = (DelawareLuckyForLife) activity;
                int failure = DelawareLuckyForLife.ZERO;
                // Mode 0 is Context.MODE_PRIVATE. Because every branch uses the same file and key,
                // tokens earned in one activity are saved to the same place as tokens from the
                // others.
                SharedPreferences sharedPreferences = delawareLuckyForLife.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Example: a tokenCount of 0 becomes 3, the view shows token_string formatted with
                // 3, and 3 is stored.
                delawareLuckyForLife.tokenCount = delawareLuckyForLife.tokenCount + 3;
                TextView textView = delawareLuckyForLife.getTokenText();
                String stringToken = delawareLuckyForLife.getString(R.string.token_string);
                // Arrays.copyOf with length 1 yields a one-element array holding only the count,
                // which fills the format's single argument.
                String format = String.format(stringToken, Arrays.copyOf(new Object[]{delawareLuckyForLife.tokenCount}, 1));
                textView.setText(format);
                edit.putInt("INT_KEY", delawareLuckyForLife.tokenCount);
                // apply updates the in-memory preferences at once and persists them in the
                // background, without a return value or a failure signal.
                edit.apply();

                break;
            case 1:
                // Same steps as case 0, applied to the tokenCount field of IowaPick3.
                IowaPick3 iowaPick3 = (IowaPick3) activity;
                int initialIndex = IowaPick3.DEFAULT_VALUE;
                SharedPreferences sharedPreferences1 = iowaPick3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                iowaPick3.tokenCount = iowaPick3.tokenCount + 3;
                TextView textView1 = iowaPick3.getTokenText();
                String stringToken1 = iowaPick3.getString(R.string.token_string);
                String format1 = String.format(stringToken1, Arrays.copyOf(new Object[]{iowaPick3.tokenCount}, 1));
                textView1.setText(format1);
                edit1.putInt("INT_KEY", iowaPick3.tokenCount);
                edit1.apply();
                break;
            case 2:
                MississippiCash3 mississippiCash3 = (MississippiCash3) activity;
                int initialSlots = MississippiCash3.DEFAULT_VALUE;
                SharedPreferences sharedPreferences2 = mississippiCash3.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                // MississippiCash3 keeps its count in a field named tokens. The other branches
                // here use tokenCount.
                mississippiCash3.tokens += 3;
                TextView textView2 = mississippiCash3.getTokenText();
                String stringToken2 = mississippiCash3.getString(R.string.token_string);
                String format2 = String.format(stringToken2, Arrays.copyOf(new Object[]{mississippiCash3.tokens}, 1));
                textView2.setText(format2);
                edit2.putInt("INT_KEY", mississippiCash3.tokens);
                edit2.apply();
                break;
            case 3:
                // Same steps, applied to the tokenCount field of OhioClassicLotto.
                OhioClassicLotto ohioClassicLotto = (OhioClassicLotto) activity;
                int failure1 = OhioClassicLotto.ZERO;
                SharedPreferences sharedPreferences3 = ohioClassicLotto.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit3 = sharedPreferences3.edit();
                ohioClassicLotto.tokenCount = ohioClassicLotto.tokenCount + 3;
                TextView textView3 = ohioClassicLotto.getTokenText();
                String stringToken3 = ohioClassicLotto.getString(R.string.token_string);
                String format3 = String.format(stringToken3, Arrays.copyOf(new Object[]{ohioClassicLotto.tokenCount}, 1));
                textView3.setText(format3);
                edit3.putInt("INT_KEY", ohioClassicLotto.tokenCount);
                edit3.apply();
                break;
            default:
                // Any caseIndex outside 0 to 3 lands here, so the activity must then be a
                // TennesseeLottoAmerica or this cast throws ClassCastException.
                TennesseeLottoAmerica tennesseeLottoAmerica = (TennesseeLottoAmerica) activity;
                SharedPreferences sharedPreferences4 = tennesseeLottoAmerica.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit4 = sharedPreferences4.edit();
                tennesseeLottoAmerica.tokenCount = tennesseeLottoAmerica.tokenCount + 3;
                TextView textView4 = tennesseeLottoAmerica.getTokenText();
                String stringToken4 = tennesseeLottoAmerica.getString(R.string.token_string);
                String format4 = String.format(stringToken4, Arrays.copyOf(new Object[]{tennesseeLottoAmerica.tokenCount}, 1));
                textView4.setText(format4);
                edit4.putInt("INT_KEY", tennesseeLottoAmerica.tokenCount);
                edit4.apply();
                break;
        }
    }

}
