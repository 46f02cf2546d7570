/*
 * Grants three tokens when a rewarded ad reports a reward, for five activity types chosen by
 * __mode: 0 DistrictOfColumbiaLuckyForLife, 1 KentuckyLuckyForLife, 2 MontanaBigSkyBonus, 3
 * OklahomaLottoAmerica, any other value VermontLuckyForLife. Each branch adds three to the
 * activity's count and shows it through R.string.token_string in the label from getTokenText(). It
 * then saves the count with apply() under INT_KEY in the private file tokenCount. TokenGrantTaskA
 * writes the same file and key, so both classes overwrite one shared stored count.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.DistrictOfColumbiaLuckyForLife;
import com.brararel.lottousa.activities.KentuckyLuckyForLife;
import com.brararel.lottousa.activities.MontanaBigSkyBonus;
import com.brararel.lottousa.activities.OklahomaLottoAmerica;
import com.brararel.lottousa.activities.VermontLuckyForLife;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

// Callback that adds three tokens to the activity it was created for,
// shows the new count and stores it in the shared preferences
public final class TokenGrantTaskB implements OnUserEarnedRewardListener {

	/**
	 * Selects the branch; it has to match the class of componentRef, or the cast in
	 * onUserEarnedReward throws ClassCastException.
	 */
	public final int __mode;

	/**
	 * Held as Object and cast back in each branch, so the constructor accepts any
	 * AppCompatActivity without checking its type.
	 */
	public final Object componentRef;

	public TokenGrantTaskB(final AppCompatActivity componentRef, int __mode) {
		this.__mode = __mode;
		this.componentRef = componentRef;
	}

	@Override
	public final void onUserEarnedReward(RewardItem context) {
		// The reward item is ignored; every branch adds exactly three.
		switch (this.__mode) {
			case 0: {
				SharedPreferences sharedPreferences;
				DistrictOfColumbiaLuckyForLife activity = (DistrictOfColumbiaLuckyForLife) componentRef;
				sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				activity.tokenCount+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokenCount));
				editor.putInt("INT_KEY", activity.tokenCount);
				editor.apply();
				break;
			}
			case 1: {
				KentuckyLuckyForLife lifeActivity = (KentuckyLuckyForLife) componentRef;
				SharedPreferences prefs = lifeActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				lifeActivity.tokenCount += 3;
				TextView display = lifeActivity.getTokenText();
				String fmt = lifeActivity.getString(R.string.token_string);
				display.setText(String.format(fmt, lifeActivity.tokenCount));
				editor.putInt("INT_KEY", lifeActivity.tokenCount);
				editor.apply();
				break;
			}
			case 2: {
				// Passing 0 as the mode is the same as Context.MODE_PRIVATE, which the other
				// branches use.
				SharedPreferences sharedPreferences = ((MontanaBigSkyBonus)this.componentRef).getSharedPreferences("tokenCount", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				MontanaBigSkyBonus bigSkyBonus = (MontanaBigSkyBonus)this.componentRef;
				// This activity keeps its count in tokens, the other branches in tokenCount.
				bigSkyBonus.tokens+=3;
				TextView textView = bigSkyBonus.getTokenText();
				String string = bigSkyBonus.getString(R.string.token_string);
				textView.setText(String.format(string, bigSkyBonus.tokens));
				editor.putInt("INT_KEY", bigSkyBonus.tokens);
				editor.apply();
				break;
			}
			case 3: {
				OklahomaLottoAmerica loc_oklahomaLotto;
				SharedPreferences tokenSP;
				// The cast and the preferences lookup share one expression; loc_oklahomaLotto is
				// assigned before getSharedPreferences is called on it.
				tokenSP = (loc_oklahomaLotto = (OklahomaLottoAmerica) componentRef).getSharedPreferences("tokenCount", 0);
				SharedPreferences.Editor tokenEditor = tokenSP.edit();
				loc_oklahomaLotto.tokenCount+=3;
				TextView tokenTV = loc_oklahomaLotto.getTokenText();
				String tokenContent = loc_oklahomaLotto.getString(R.string.token_string);
				tokenTV.setText(String.format(tokenContent, loc_oklahomaLotto.tokenCount));
				tokenEditor.putInt("INT_KEY", loc_oklahomaLotto.tokenCount);
				tokenEditor.apply();
				break;
			}
			// Reached for any __mode other than 0 to 3.
			default: {
				VermontLuckyForLife vermontActivity = (VermontLuckyForLife) componentRef;
				SharedPreferences sp = vermontActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				vermontActivity.tokenCount += 3;
				TextView tv = vermontActivity.getTokenText();
				String strTemplate = vermontActivity.getString(R.string.token_string);
				tv.setText(String.format(strTemplate, vermontActivity.tokenCount));
				ed.putInt("INT_KEY", vermontActivity.tokenCount);
				ed.apply();
			}
		}
	}
}
