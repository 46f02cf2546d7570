/*
 * Holds request and XML helpers plus shared static instances. fetchWithTimeout blocks on an rs1
 * request until a result arrives. The XmlPullParser helpers check the current event and look up
 * attributes, while mapStatus and incrementCode translate small integer codes.
 */
package app.lottery.util;

import android.content.Context;

import androidx.lifecycle.b0_2;

import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.webview.f1_2;

import app.crypto.as0;
import app.crypto.dq0;
import app.crypto.lg0;
import app.crypto.ms1;
import app.crypto.pg0;
import app.crypto.pt;
import app.crypto.qk0;
import app.crypto.rs1;
import app.crypto.vt1;

public class RequestHelper implements as0 {
    public static final b0_2 lock = new b0_2();

    /**
     * Waits up to 50 000 ms on request.d for a result. On interruption, c is called with 2009 and
     * the exception, and c with 3004 runs on every path. A non-null result sets the static ms1.e
     * to 3 when its m is 7, and to 2 otherwise. A timeout returns rs1.a() instead of null.
     */
    public static vt1 fetchWithTimeout(Context context, int i, int i2, String str, String str2, ms1 adapter) {
        rs1 request = new rs1(context, 1, i2, str, str2, adapter);
        vt1 result = null;
        try {
            result = request.d.poll(50000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            request.c(2009, request.g, e);
        }
        request.c(3004, request.g, null);
        if (result != null) {
            ms1.e = result.m == 7 ? 3 : 2;
        }
        return result == null ? rs1.a() : result;
    }

    @Override
    public void g(Object obj) {
        ((dq0) obj).m();
    }

    public static final pg0 zeroFactory = new pg0(0);
    public static final lg0 oneFactory = new lg0(1);
    public static final qk0 zeroHandler = new qk0(0);
    public static final RequestHelper INSTANCE = new RequestHelper();

    /**
     * 0 maps to 1, 1 to 2, 2 to 3, and every other value, including negatives, to 0.
     */
    public static int mapStatus(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i != 2) {
            return 0;
        }
        return 3;
    }

    /**
     * Event type 2 is XmlPullParser.START_TAG, and type 3 in isEndTag is END_TAG. getName() is
     * compared only after the event type matches.
     */
    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == 2 && parser.getName().equals(name);
    }

    public static void logDebug(String msg) {
        if (pt.a.e().booleanValue()) {
            f1_2.e(msg);
        }
    }

    /**
     * Returns i + 1 for 0 through 8; 9, and any other value, wraps to 0.
     */
    public static int incrementCode(int i) {
        switch (i) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Returns the value of the first attribute whose name matches exactly, or null when none
     * matches.
     */
    public static String findAttribute(XmlPullParser parser, String name) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == 3 && parser.getName().equals(name);
    }
}
