/*
 * Provides the API 21 variants of several helper operations. It obtains the cookie manager and
 * turns any failure into null, builds a web resource response that carries a status code and
 * reason phrase, and creates an ff0 from the three given arguments.
 */
package app.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

import app.crypto.e50;
import app.crypto.fe0;
import app.crypto.ff0;
import app.crypto.me0;
import app.crypto.n90;
import app.crypto.sj;

@TargetApi(21)
public class ApiLevel21Helper extends ApiLevelHelper {
    @Override // app.webview.ApiLevelHelper
    public final CookieManager getCookieManager(Context context) {
        // Callers must handle null, which is returned both when this check reports true and when
        // getInstance fails.
        if (PlatformChecks.isCookieManagerDisabled()) {
            return null;
        }
        try {
            return CookieManager.getInstance();
        } catch (Throwable throwable) {
            Log2.error("Failed to obtain CookieManager.", throwable);
            n90 config = v2.r_2.B.g;
            e50.d(config.e, config.f).a(throwable, "ApiLevelUtil.getCookieManager");
            return null;
        }
    }

    @Override // app.webview.ApiLevelHelper
    public final int getAlertDialogTheme() {
        return 16974374;
    }

    @Override // app.webview.ApiLevelHelper
    public final WebResourceResponse createWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> map, InputStream inputStream) {
        // This constructor, with a status code and reason phrase, exists only from API 21 onward.
        return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, map, inputStream);
    }

    @Override // app.webview.ApiLevelHelper
    public final me0 createAdapter(fe0 target, sj options, boolean flag) {
        return new ff0(target, options, flag);
    }
}
