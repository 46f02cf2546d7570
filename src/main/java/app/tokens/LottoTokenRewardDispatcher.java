/*
 * Rewards the user after a rewarded ad by adding three tokens to one of six lottery activities,
 * picked by caseIndex. The constructor stores the activity as a plain Object, and
 * onUserEarnedReward casts it back to the class that caseIndex names, so the index and the
 * activity must agree or the cast throws ClassCastException. Each branch raises the activity's
 * in-memory count, refreshes its token TextView from the token_string format resource, and saves
 * the new count under INT_KEY in the tokenCount preferences file. Every branch uses that same file
 * and key, so the saved count is shared by all six activities.
 */
package app.tokens;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.CaliforniaDaily4;
import com.brararel.lottousa.activities.IdahoWeeklyGrand;
import com.brararel.lottousa.activities.MassachusettsNumbers;
import com.brararel.lottousa.activities.NewYorkCash4Life;
import com.brararel.lottousa.activities.RhodeIslandLuckyForLife;
import com.brararel.lottousa.activities.WisconsinPick4;

import java.util.Arrays;

public final class LottoTokenRewardDispatcher implements com.google.android.gms.ads.OnUserEarnedRewardListener {

    /**
     * Values 0 to 4 select CaliforniaDaily4, IdahoWeeklyGrand, MassachusettsNumbers,
     * NewYorkCash4Life and RhodeIslandLuckyForLife in that order. Any other value, negatives
     * included, goes to the WisconsinPick4 branch.
     */
    public final int caseIndex;

    /**
     * This field is typed Object, so each branch must cast it. It is the same activity that was
     * handed to the constructor.
     */
    public final Object activity;

    public LottoTokenRewardDispatcher(androidx.appcompat.app.AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;

    }

    // Adds three tokens to the activity's count, shows it and stores it.
    @Override
    public final void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem actionContext) {
        // The count is increased before the text and the preferences use it, so both show the new
        // value.
        switch (caseIndex) {
            case 0:
                CaliforniaDaily4 californiaDaily4 = (CaliforniaDaily4) activity;
                int zero = CaliforniaDaily4.ZERO_VALUE;
                // Mode 0 is Context.MODE_PRIVATE. The file name and key are the same in every
                // branch, so they all read and write one stored count.
                SharedPreferences sharedPreferences = californiaDaily4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Example: a count of 5 becomes 8, the view shows token_string formatted with 8,
                // and 8 is saved under INT_KEY.
                californiaDaily4.tokens = californiaDaily4.tokens + 3;
                TextView textView = californiaDaily4.getTokenText();
                String stringToken = californiaDaily4.getString(R.string.token_string);
                // Arrays.copyOf with length 1 returns a one-element array, so the format string
                // receives the count as its only argument.
                String format = String.format(stringToken, Arrays.copyOf(new Object[]{californiaDaily4.tokens}, 1));
                textView.setText(format);
                edit.putInt("INT_KEY", californiaDaily4.tokens);
                // apply changes the in-memory preferences at once and writes to disk in the
                // background. It returns nothing and reports no write failure.
                edit.apply();

                break;
            case 1:
                // This branch and the MassachusettsNumbers and RhodeIslandLuckyForLife branches
                // update a field named tokenCount. The other branches update tokens.
                IdahoWeeklyGrand idahoWeeklyGrand = (IdahoWeeklyGrand) activity;
                SharedPreferences sharedPreferences1 = idahoWeeklyGrand.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit1 = sharedPreferences1.edit();
                idahoWeeklyGrand.tokenCount = idahoWeeklyGrand.tokenCount + 3;
                TextView textView1 = idahoWeeklyGrand.getTokenText();
                String stringToken1 = idahoWeeklyGrand.getString(R.string.token_string);
                String format1 = String.format(stringToken1, Arrays.copyOf(new Object[]{idahoWeeklyGrand.tokenCount}, 1));
                textView1.setText(format1);
                edit1.putInt("INT_KEY", idahoWeeklyGrand.tokenCount);
                edit1.apply();
                break;
            case 2:
                // Same steps as case 0, applied to MassachusettsNumbers.
                MassachusettsNumbers massachusettsNumbers = (MassachusettsNumbers) activity;
                int position = MassachusettsNumbers.DEFAULT_POSITION;
                SharedPreferences sharedPreferences2 = massachusettsNumbers.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                massachusettsNumbers.tokenCount = massachusettsNumbers.tokenCount + 3;
                TextView textView2 = massachusettsNumbers.getTokenText();
                String stringToken2 = massachusettsNumbers.getString(R.string.token_string);
                String format2 = String.format(stringToken2, Arrays.copyOf(new Object[]{massachusettsNumbers.tokenCount}, 1));
                textView2.setText(format2);
                edit2.putInt("INT_KEY", massachusettsNumbers.tokenCount);
                edit2.apply();
                break;
            case 3:
                // Same steps, this time on the tokens field of NewYorkCash4Life.
                NewYorkCash4Life newYorkCash4Life = (NewYorkCash4Life) activity;
                int defaultValue = NewYorkCash4Life.DEFAULT_VALUE;
                SharedPreferences sharedPreferences3 = newYorkCash4Life.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit3 = sharedPreferences3.edit();
                newYorkCash4Life.tokens = newYorkCash4Life.tokens + 3;
                TextView textView3 = newYorkCash4Life.getTokenText();
                String stringToken3 = newYorkCash4Life.getString(R.string.token_string);
                String format3 = String.format(stringToken3, Arrays.copyOf(new Object[]{newYorkCash4Life.tokens}, 1));
                textView3.setText(format3);
                edit3.putInt("INT_KEY", newYorkCash4Life.tokens);
                edit3.apply();
                break;
            case 4:
                // Same steps, applied to the tokenCount field of RhodeIslandLuckyForLife.
                RhodeIslandLuckyForLife rhodeIslandLuckyForLife = (RhodeIslandLuckyForLife) activity;
                int propNo = RhodeIslandLuckyForLife.defaultValue;
                SharedPreferences sharedPreferences4 = rhodeIslandLuckyForLife.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit4 = sharedPreferences4.edit();
                rhodeIslandLuckyForLife.tokenCount = rhodeIslandLuckyForLife.tokenCount + 3;
                TextView textView4 = rhodeIslandLuckyForLife.getTokenText();
                String stringToken4 = rhodeIslandLuckyForLife.getString(R.string.token_string);
                String format4 = String.format(stringToken4, Arrays.copyOf(new Object[]{rhodeIslandLuckyForLife.tokenCount}, 1));
                textView4.setText(format4);
                edit4.putInt("INT_KEY", rhodeIslandLuckyForLife.tokenCount);
                edit4.apply();
                break;
            default:
                // This branch runs for every caseIndex other than 0 to 4, so an activity that is
                // not a WisconsinPick4 makes this cast throw ClassCastException.
                WisconsinPick4 wisconsinPick4 = (WisconsinPick4) activity;
                int popUp = WisconsinPick4.NO_SELECTION;
                SharedPreferences sharedPreferences5 = wisconsinPick4.getSharedPreferences("tokenCount", 0);
                SharedPreferences.Editor edit5 = sharedPreferences5.edit();
                // The compound += here has the same effect as the x = x + 3 form in the other
                // branches.
                wisconsinPick4.tokens += 3;
                TextView textView5 = wisconsinPick4.getTokenText();
                String stringToken5 = wisconsinPick4.getString(R.string.token_string);
                String format5 = String.format(stringToken5, Arrays.copyOf(new Object[]{wisconsinPick4.tokens}, 1));
                textView5.setText(format5);
                edit5.putInt("INT_KEY", wisconsinPick4.tokens);
                edit5.apply();
                break;
        }
    }

}
