/*
 * Credits a rewarded-ad bonus to one of five lottery screens. AdMob calls onUserEarnedReward when
 * the user earns the reward. The switch then casts host to the screen class that kind selects,
 * adds three to that screen's counter, redraws its token text through TextFormatter and saves the
 * count with apply. Every case writes the same preference file and key, so the last bonus saved
 * from any screen is what that key holds. The constructor must receive an activity whose class
 * matches kind.
 */
package app.tokens;

import android.content.SharedPreferences;

import com.brararel.lottousa.R;
import com.brararel.lottousa.activities.ConnecticutCash5;
import com.brararel.lottousa.activities.IndianaDaily3;
import com.brararel.lottousa.activities.MichiganLuckyForLife;
import com.brararel.lottousa.activities.NorthCarolinaLuckyForLife;
import com.brararel.lottousa.activities.SouthDakotaCash;

import kotlin.jvm.internal.Intrinsics;
import app.text.TextFormatter;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

// Adds three tokens to the host screen chosen by kind, shows and stores the new count.
public final class TokenBonusAction2 implements OnUserEarnedRewardListener {

    /**
     * Values 0 to 3 pick one activity class each; any other value selects SouthDakotaCash.
     */
    public final int kind;
    /**
     * Held as Object and cast per kind, so the activity passed in must match kind or the cast
     * throws ClassCastException.
     */
    public final Object host;

    /**
     * The activity is stored without checking it against kind, so a mismatch shows up only when
     * the reward arrives, as a ClassCastException.
     */
    public TokenBonusAction2(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.host = activity;
    }

    @Override
    public void onUserEarnedReward(final RewardItem ctx) {
        // kind is fixed at construction, so a given listener always credits the same screen class.
        switch (kind) {
            case 0:
                ConnecticutCash5 connecticut = (ConnecticutCash5) host;
                // A null host passes the cast above but throws here, before any preference is
                // opened.
                Intrinsics.checkNotNullParameter(connecticut, "this$0");
                // Mode 0 is MODE_PRIVATE. All five cases use the "tokenCount" file and "INT_KEY",
                // so they share one stored count.
                SharedPreferences.Editor editor = connecticut.getSharedPreferences("tokenCount", 0).edit();
                // The count rises before it is shown and saved, so both see the same number, e.g.
                // 5 becomes 8.
                connecticut.tokenCount += 3;
                // Formats token_string with the count as its one argument into getTokenText().
                TextFormatter.setFormattedText(
                        new Object[]{connecticut.tokenCount}, 1,
                        connecticut.getString(R.string.token_string),
                        "format(format, *args)",
                        connecticut.getTokenText());
                editor.putInt("INT_KEY", connecticut.tokenCount);
                // apply writes in the background and reports no failure; the in-memory count is
                // already raised.
                editor.apply();
                // Each case ends in break, so exactly one screen is updated per reward.
                break;
            case 1:
                // Same steps as case 0, except that IndianaDaily3 keeps its count in a field named
                // tokens.
                IndianaDaily3 daily3 = (IndianaDaily3) host;
                Intrinsics.checkNotNullParameter(daily3, "this$0");
                SharedPreferences.Editor edit2 = daily3.getSharedPreferences("tokenCount", 0).edit();
                daily3.tokens += 3;
                TextFormatter.setFormattedText(
                        new Object[]{daily3.tokens}, 1,
                        daily3.getString(R.string.token_string),
                        "format(format, *args)",
                        daily3.getTokenText());
                // The stored value comes from this screen's field, not from the file, e.g. a field
                // of 4 saves 7 whatever the file held before.
                edit2.putInt("INT_KEY", daily3.tokens);
                edit2.apply();
                break;
            case 2:
                // MichiganLuckyForLife also uses a tokens field; a kind of 2 with any other
                // activity fails at this cast.
                MichiganLuckyForLife life = (MichiganLuckyForLife) host;
                Intrinsics.checkNotNullParameter(life, "this$0");
                SharedPreferences.Editor edit3 = life.getSharedPreferences("tokenCount", 0).edit();
                life.tokens += 3;
                TextFormatter.setFormattedText(
                        new Object[]{life.tokens}, 1,
                        life.getString(R.string.token_string),
                        "format(format, *args)",
                        life.getTokenText());
                edit3.putInt("INT_KEY", life.tokens);
                edit3.apply();
                break;
            case 3:
                // NorthCarolinaLuckyForLife uses tokenCount, as case 0 does; the rest of the steps
                // are the same.
                NorthCarolinaLuckyForLife ncLife = (NorthCarolinaLuckyForLife) host;
                Intrinsics.checkNotNullParameter(ncLife, "this$0");
                SharedPreferences.Editor edit4 = ncLife.getSharedPreferences("tokenCount", 0).edit();
                ncLife.tokenCount += 3;
                TextFormatter.setFormattedText(
                        new Object[]{ncLife.tokenCount}, 1,
                        ncLife.getString(R.string.token_string),
                        "format(format, *args)",
                        ncLife.getTokenText());
                edit4.putInt("INT_KEY", ncLife.tokenCount);
                edit4.apply();
                break;
            // Any kind outside 0 to 3 lands here, so such a value still needs a SouthDakotaCash
            // host.
            default:
                SouthDakotaCash southDakota = (SouthDakotaCash) host;
                Intrinsics.checkNotNullParameter(southDakota, "this$0");
                final SharedPreferences.Editor edit5 = southDakota.getSharedPreferences("tokenCount", 0).edit();
                southDakota.tokenCount += 3;
                TextFormatter.setFormattedText(
                        new Object[]{southDakota.tokenCount}, 1,
                        southDakota.getString(R.string.token_string),
                        "format(format, *args)",
                        southDakota.getTokenText());
                edit5.putInt("INT_KEY", southDakota.tokenCount);
                edit5.apply();
                break;
        }
    }
}
