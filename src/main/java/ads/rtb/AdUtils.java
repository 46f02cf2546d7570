/*
 * Bundles small ad helpers with several framework callback interfaces. The static helpers pick an
 * effective ad unit id from JSON rules by matching regex lists against the requested id, find a
 * toolbar title view, and build JavaScript calls that run in an AdWebView. The interface methods
 * report the device type from system features, create Mac instances, supply parsers and
 * components, and release handles; the remaining ones throw UnsupportedOperationException. The
 * class has no instance fields, so its static instances differ only in identity.
 */
package ads.rtb;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Mac;

import org.json.JSONArray;
import org.json.JSONObject;

import handles.HandleSet;

import services.AdServices;

import app.webview.Log2;

import app.crypto.ChannelInfo;
import app.crypto.Flags;
import app.crypto.ResultListener;
import app.crypto.OutputChannel;
import app.crypto.CrashReporter;
import app.crypto.AlgorithmFactory;
import app.crypto.AdConfig;
import app.crypto.ParserFlags;
import app.crypto.AdWebView;
import app.crypto.ErrorSink;
import app.crypto.SequentialParser;
import app.crypto.ChannelHost;
import app.crypto.StreamParser;
import app.crypto.Latch;
import app.crypto.StreamParserFactory;
import app.crypto.DefaultParser;
import app.crypto.IndexedParser;

public class AdUtils implements platform.PlatformInfo.Extractor, components.ComponentCreator, StreamParserFactory, ResultListener, AlgorithmFactory, ChannelHost {
    public static final AdUtils instance = new AdUtils();
    public static final components.ComponentCreator regexMatcher = new AdUtils();
    public static final AdUtils contextHolder = new AdUtils();
    public static final AdUtils jsonHolder = new AdUtils();
    public static final Latch sharedLock = new Latch(1);

    public AdUtils(){
    }

    /**
     * Returns true as soon as one pattern matches at the start of adUnitId (lookingAt, not a full
     * match), so pattern "ca-app" accepts "ca-app-pub-1". A null array, a null id, an empty array
     * or no match gives false. The case flag is reread from AdConfig.current for each pattern; the
     * value 2 is Pattern.CASE_INSENSITIVE.
     */
    public static boolean matchesAnyRegex(JSONArray patterns, String adUnitId) {
        boolean z = false;
        if (!(patterns == null || adUnitId == null)) {
            for (int i = 0; i < patterns.length(); i++) {
                String pattern = patterns.optString(i);
                try {
                    Pattern compiledPattern = Pattern.compile(pattern, AdConfig.current.values.get(Flags.REGEX_IGNORE_CASE).booleanValue() ? 2 : 0);
                    if (compiledPattern.matcher(adUnitId).lookingAt()) {
                        return true;
                    }
                } catch (PatternSyntaxException e) {
                    // A malformed pattern is reported and skipped, so the later patterns are still
                    // tried.
                    ErrorSink errorSink = AdServices.instance.errorSink;
                    CrashReporter.obtain(errorSink.context, errorSink.params).report(e, "RtbAdapterMap.hasAtleastOneRegexMatch");
                }
            }
        }
        return z;
    }

    /**
     * Checks form factors in a fixed order and returns the first one present: tv, then watch from
     * API 20, auto from API 23 and embedded from API 26, otherwise the empty string. obj must be a
     * Context, or the cast throws ClassCastException.
     */
    @Override
    public String extract(Object obj) {
        int i = Build.VERSION.SDK_INT;
        if (((Context) obj).getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            return "tv";
        }
        if (i >= 20 && ((Context) obj).getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
        }
        if (i >= 23 && ((Context) obj).getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
        }
        if (i < 26 || !((Context) obj).getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return "";
        }
        return "embedded";
    }

    @Override
    public void unsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object createMac(String str, Provider provider) throws NoSuchAlgorithmException {
        // With a null provider, Mac picks any installed provider for the algorithm; otherwise only
        // the given provider is asked.
        if (provider == null) {
            return Mac.getInstance(str);
        }
        return Mac.getInstance(str, provider);
    }

    @Override
    public Object getComponents(components.ComponentSource container) {
        return FirebaseMessagingRegistrar._lambda$getComponents$0$FirebaseMessagingRegistrar(container);
    }

    @Override
    public void releaseHandle(Object obj) {
        ((HandleSet.Handle) obj).release();
    }

    @Override
    public OutputChannel unsupportedCreate(int i, int i2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unsupportedRegister(ChannelInfo channelInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a new array of three fresh parsers on each call, in default, indexed, sequential
     * order.
     */
    @Override
    public StreamParser[] getProviders() {
        int defaultFlags = ParserFlags.DEFAULT;
        return new StreamParser[]{new DefaultParser(), new IndexedParser(0), new SequentialParser(0)};
    }
    /**
     * Scans only the toolbar's direct children and returns the first TextView whose text equals
     * the given text by TextUtils.equals, or null when none does.
     */
    public static TextView findTextView(Toolbar toolbar, CharSequence text) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View possibleTextView = toolbar.getChildAt(i);
            if (possibleTextView instanceof TextView) {
                TextView textView = (TextView) possibleTextView;
                if (TextUtils.equals(textView.getText(), text)) {
                    return textView;
                }
            }
        }
        return null;
    }

    /** Finds "effective_ad_unit_id" of first matched rule. */
    public static String findEffectiveAdUnitId(JSONObject config, String adUnitString,
                                                String configKey) {
        // A missing config or rule array gives "", the same result as no rule matching.
        if (config == null) {
            return "";
        }
        JSONArray rules = config.optJSONArray(configKey);
        if (rules == null) {
            return "";
        }
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            if (rule == null) {
                continue;
            }
            // A rule without "including" never matches, because matchesAnyRegex returns false for
            // null, while a missing "excluding" excludes nothing. For example, including
            // ["banner_.*"] with excluding ["banner_test"] accepts "banner_home" but skips
            // "banner_test_1".
            JSONArray include = rule.optJSONArray("including");
            JSONArray exclude = rule.optJSONArray("excluding");
            if (!matchesAnyRegex(include, adUnitString)) {
                continue;
            }
            if (matchesAnyRegex(exclude, adUnitString)) {
                continue;
            }
            // A matched rule without an id still ends the search and returns "".
            return rule.optString("effective_ad_unit_id", "");
        }
        return "";
    }
    /**
     * Wraps the event in a call to window.AFMA_ReceiveMessage and falls back to a no-op function,
     * so a page without that handler raises no error. For example, event "resize" with {"w":320}
     * gives (window.AFMA_ReceiveMessage || function() {})('resize',{"w":320}); data must not be
     * null.
     */
    public static void dispatchAfmaEvent(AdWebView adWebView, String eventName, JSONObject data) {
        String payload = String.valueOf(data.toString());
        StringBuilder sb = new StringBuilder();
        sb.append("(window.AFMA_ReceiveMessage || function() {})('");
        sb.append(eventName);
        sb.append("',");
        sb.append(payload);
        sb.append(");");
        String script = sb.toString();
        String prefix = "Dispatching AFMA event: ";
        Log2.debug(script.length() != 0 ? prefix.concat(script) : new String(prefix));
        adWebView.runScript(sb.toString());
    }

    /**
     * Produces function(args); for example f with 1,2 gives f(1,2);. The initial capacity adds 3
     * for "(" and ");", and a null args appends the text null.
     */
    public static void dispatchAfmaMessage(AdWebView adWebView, String function, String args) {
        String argsText = String.valueOf(args);
        StringBuilder sb = new StringBuilder(function.length() + 3 + argsText.length());
        sb.append(function);
        sb.append("(");
        sb.append(args);
        sb.append(");");
        adWebView.runScript(sb.toString());
    }
}
