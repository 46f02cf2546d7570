/*
 * Grants tokens when a rewarded ad reports a reward, for one of six activity types. The
 * constructor fixes the activity and a variant number, and onUserEarnedReward later picks the
 * branch for that variant. Each branch casts the stored activity back to its class, raises its
 * in-memory count by three, rewrites its token label from the R.string.token_string template and
 * saves the count under INT_KEY in the private preferences file tokenCount. Every branch uses that
 * same file and key, so the saved value is the count of whichever activity was rewarded last.
 */
package app.tokens;

import android.content.Context;
import android.content.SharedPreferences;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ArkansasCash4;
import com.brararel.lottousa.activities.IdahoLottoAmerica;
import com.brararel.lottousa.activities.MarylandPick4;
import com.brararel.lottousa.activities.NewMexicoLottoAmerica;
import com.brararel.lottousa.activities.PuertoRicoPega2;
import com.brararel.lottousa.activities.WisconsinAllOrNothing;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

// Callback that adds three tokens to the activity it was created for,
// shows the new count and stores it in the shared preferences
public final class TokenGrantTaskA implements OnUserEarnedRewardListener {

	// Selects which activity type the callback was created for
	public final int __variant;

	// The activity whose token count is updated
	public final Object callbackContext;

	/**
	 * The variant must match the activity's class as the switch lists it (0 ArkansasCash4, 1
	 * IdahoLottoAmerica, 2 MarylandPick4, 3 NewMexicoLottoAmerica, 4 PuertoRicoPega2, any other
	 * value WisconsinAllOrNothing); a mismatch only shows up as a ClassCastException when the
	 * reward arrives.
	 */
	public TokenGrantTaskA(final AppCompatActivity callbackContext, int variant) {
		this.__variant = variant;
		this.callbackContext = callbackContext;
	}

	@Override
	public final void onUserEarnedReward(RewardItem context) {
		// The RewardItem argument is never read, so the grant is three tokens whatever amount the
		// ad reports.
		switch (this.__variant) {
			case 0: {
				ArkansasCash4 activity = (ArkansasCash4) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Raising the count before the label and the editor lets both see the new value,
				// for example 5 becomes 8, and the label and the stored value both read 8.
				activity.tokens+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokens));

				// This line put the int value into the shared preferences
				editor.putInt("INT_KEY", activity.tokens);
				editor.apply();
				break;
			}
			case 1: {
				IdahoLottoAmerica activity = (IdahoLottoAmerica) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// This activity keeps its count in tokenCount rather than tokens, as do the later
				// branches except MarylandPick4.
				activity.tokenCount+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokenCount));

				// This line put the int value into the shared preferences
				editor.putInt("INT_KEY", activity.tokenCount);
				editor.apply();
				break;
			}
			case 2: {
				MarylandPick4 activity = (MarylandPick4) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				activity.tokens+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokens));
				editor.putInt("INT_KEY", activity.tokens);
				editor.apply();
				break;
			}
			case 3: {
				NewMexicoLottoAmerica activity = (NewMexicoLottoAmerica) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				activity.tokenCount+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokenCount));
				editor.putInt("INT_KEY", activity.tokenCount);
				editor.apply();
				break;
			}
			case 4: {
				PuertoRicoPega2 activity = (PuertoRicoPega2) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				activity.tokenCount+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokenCount));
				editor.putInt("INT_KEY", activity.tokenCount);
				editor.apply();
				break;
			}
			// Reached for every variant other than 0 to 4, negatives included.
			default: {
				WisconsinAllOrNothing activity = (WisconsinAllOrNothing) callbackContext;
				SharedPreferences sharedPreferences = activity.getSharedPreferences("tokenCount", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				activity.tokenCount+=3;
				activity.getTokenText().setText(String.format(activity.getString(R.string.token_string), activity.tokenCount));
				editor.putInt("INT_KEY", activity.tokenCount);
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, with no result to check.
				editor.apply();
			}
		}
	}
}
