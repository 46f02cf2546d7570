/*
 * Out of the build: the members that stood in LotteryHelper beside launchLotteryActivity and call the
 * obfuscated internals of the ads SDK and kotlin-reflect, which no served package provides (see README).
 */
package app.lottery.util;

import android.os.Bundle;
import android.text.TextUtils;

import d7.i_2;
import d7.m_2;
import d7.w_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import n9.k0_2;
import n9.v0_2;
import n9.w0;
import n9.z0;

import org.json.JSONException;
import org.json.JSONObject;

import u5.y_2;

import app.webview.f1_2;

import app.crypto.ap1;
import app.crypto.as0;
import app.crypto.c00;
import app.crypto.cn1;
import app.crypto.en;
import app.crypto.rp0;
import app.crypto.ym1;

import z7.d0_2;
import z7.p0_2;
import z7.x;
/**
 * Holds static helpers and implements three callback interfaces. The class has no instance fields,
 * so the two shared instances behave the same.
 */
public class LotteryHelperLibraryMembers implements y_2, as0, ap1
{
    /**
     * Builds a substitution from the declared type parameters of "from" to those of "to". Each
     * parameter's m() is paired with a z0 that wraps the default type of the parameter at the same
     * position in "to".
     */
    public static final w0 buildTypeSubstitution(z7.e_2 from, z7.e_2 to) {
        // Only "to" is passed to c00.j here. "from" is used directly, so a null "from" fails at
        // from.u().
        c00.j(to, "to");
        from.u().size();
        to.u().size();
        final Iterable $this$associateWith$iv = from.u();
        c00.e($this$associateWith$iv, "from.declaredTypeParameters");
        // Both lists keep declaration order, because that order decides which parameters get
        // paired.
        final ArrayList to$iv$iv = new ArrayList(i_2.I($this$associateWith$iv, 10));
        // Each declared parameter of "from" adds its m() to the key list, in declaration order.
        Iterator<p0_2> iterator = $this$associateWith$iv.iterator();
        while (iterator.hasNext()) {
            to$iv$iv.add(iterator.next().m());
        }
        final Iterable $this$associateWith$iv2 = to.u();
        c00.e($this$associateWith$iv2, "to.declaredTypeParameters");
        final ArrayList to$iv$iv2 = new ArrayList(i_2.I($this$associateWith$iv2, 10));
        // Each parameter of "to" adds a value: its default type wrapped in a new z0.
        for (final Object o : $this$associateWith$iv2) {
            final p0_2 it = (p0_2)o;
            c00.e(it, "it");
            final k0_2 defaultType = it.p();
            c00.e(defaultType, "it.defaultType");
            to$iv$iv2.add(new z0(defaultType));
        }
        // The two lists are combined into one map, which is passed to v0_2 together with false.
        final Map $this$associateWith$iv3 = w_2.p(m_2.u0(to$iv$iv, to$iv$iv2));
        // A new v0_2 is built on every call, so callers never share one substitution object.
        return new v0_2($this$associateWith$iv3, false);
    }

    /**
     * Records a lookup of name in the package owned by scopeOwner, using the source location from
     * "from". Nothing is recorded for the a_2.a recorder or when "from" gives no location.
     */
    public static final void recordPackageLookup(f8.c_2 $this$record, f8.b_2 from, x scopeOwner, w8.d_2 name) {
        // Only the recorder and scopeOwner go through c00.j. "from" and name are used directly, so
        // a null "from" fails only once the a_2.a check has passed, and a null name fails at
        // name.f().
        c00.j($this$record, "$this$record");
        c00.j(scopeOwner, "scopeOwner");
        // The package name and the looked-up name are read before the early returns. So scopeOwner
        // and name must be non-null even when nothing ends up being recorded.
        final String srcName = scopeOwner.e().b();
        c00.e(srcName, "scopeOwner.fqName.asString()");
        final String string = name.f();
        c00.e(string, "name.asString()");
        // This is an identity check against the single a_2.a instance, so an equal but distinct
        // recorder still records.
        if ($this$record == f8.c_2.a_2.a) {
            return;
        }
        final f8.a_2 it = from.a();
        if (it == null) {
            return;
        }
        f8.e_2 scopeKind;
        // When the recorder's a() is true, the scope kind comes from the location itself.
        // Otherwise the fixed kind e_2.m is used.
        if ($this$record.a()) {
            scopeKind = it.b();
        }
        else {
            scopeKind = f8.e_2.m;
        }
        // The location's a() is passed as the first argument, followed by the scope kind, the
        // package name, the PACKAGE kind and the looked-up name.
        $this$record.b(it.a(), scopeKind, srcName, f8.f_2.PACKAGE, string);
    }

    // Maps the "requester_type_N" query info type to "N"; other values are returned as they are.
    public static String getRequesterType(ym1 adRequestHolder) {
        // A null holder gives "unspecified". When the holder is present, its a.l must be a cn1,
        // and the nested d must be non-null, or the cast or the field read fails.
        if (isRequestPresent(adRequestHolder)) {
            final Bundle extras = ((cn1) adRequestHolder.a.l).d.m;
            // A missing bundle and a missing key both end up as "unspecified". TextUtils.isEmpty
            // treats the null returned for a missing key as empty.
            final String s = (extras == null) ? "unspecified" : extras.getString("query_info_type");
            if (!TextUtils.isEmpty(s)) {
                // Only exact, case-sensitive matches are mapped. For example, "Requester_type_1"
                // is returned as it stands.
                switch (s) {
                    case "requester_type_0":
                        return "0";
                    case "requester_type_1":
                        return "1";
                    case "requester_type_2":
                        return "2";
                    case "requester_type_3":
                        return "3";
                    case "requester_type_4":
                        return "4";
                    case "requester_type_5":
                        return "5";
                    case "requester_type_6":
                        return "6";
                    // Unknown values come back unchanged. For example, "requester_type_7" is
                    // returned as "requester_type_7", not "7".
                    default:
                        return s;
                }
            }
            // Reached when the key holds "" or is missing, so both of these come out as
            // "unspecified" too.
            return "unspecified";
        }
        // A null holder skips the bundle completely.
        return "unspecified";
    }

    /**
     * True exactly when the property has no getter.
     */
    public static final boolean isJavaField(d0_2 $this$isJavaField) {
        c00.j($this$isJavaField, "$this$isJavaField");
        return $this$isJavaField.getGetter() == null;
    }

    /**
     * Records a classifier lookup for name inside scopeOwner. It uses the same skip rules as
     * recordPackageLookup, but here the names are read only after those checks pass, so name is
     * touched only when a record is written.
     */
    public static final void recordClassifierLookup(f8.c_2 $this$record, f8.b_2 from, z7.e_2 scopeOwner, w8.d_2 name) {
        c00.j($this$record, "$this$record");
        c00.j(scopeOwner, "scopeOwner");
        // Same identity check as in recordPackageLookup: only the a_2.a instance itself is
        // skipped.
        if ($this$record != f8.c_2.a_2.a) {
            final f8.a_2 it = from.a();
            if (it != null) {
                f8.e_2 scopeKind;
                if ($this$record.a()) {
                    scopeKind = it.b();
                }
                else {
                    scopeKind = f8.e_2.m;
                }
                // Here the first argument to b() is the location's a(). In recordPackageLookup the
                // same slot is filled the same way, but srcName there holds the package name and
                // goes in third.
                final String srcName = it.a();
                // The owner is recorded by its full name taken from the descriptor, not by a name
                // stored on the owner.
                final String fqName = a9.g_2.g(scopeOwner).b();
                c00.e(fqName, "DescriptorUtils.getFqName(scopeOwner).asString()");
                final f8.f_2 kind = f8.f_2.CLASSIFIER;

                final String string = name.f();
                c00.e(string, "name.asString()");
                $this$record.b(srcName, scopeKind, fqName, kind, string);
            }
        }
    }

    /**
     * Returns "" for a null holder. Otherwise it returns the z field as it is, which may be null.
     */
    public static String getAdRequestString(ym1 adRequestHolder) {
        if (isRequestPresent(adRequestHolder)) {
            // Callers can't count on a non-null result. "" comes only from a null holder, while a
            // present holder can still give null.
            return ((cn1) adRequestHolder.a.l).d.z;
        }
        return "";
    }

    /**
     * A null holder gives false. Otherwise the result is true when either C or H is non-null.
     */
    public static boolean hasAdContent(ym1 adRequestHolder) {
        if (!isRequestPresent(adRequestHolder)) {
            return false;
        }
        // Same cast rule as getRequesterType: a.l must be a cn1.
        en adRequestParams = ((cn1) adRequestHolder.a.l).d;
        // For example, C null and H set gives true. Both null gives false.
        return (adRequestParams.C != null) || (adRequestParams.H != null);
    }

    /**
     * Checks only the holder itself. The nested a, a.l and d are read by the callers without their
     * own null checks.
     */
    public static boolean isRequestPresent(ym1 adRequestHolder) {
        // This check is what lets a null holder return "unspecified", "" or false in the methods
        // above, with no exception.
        return adRequestHolder != null;
    }


    @Override
    public Object g_4(Object obj) throws JSONException {
        // The argument must be a JSONObject, or the cast throws ClassCastException.
        var signalsObj = (JSONObject) obj;
        // The heading is logged first as its own line, then the JSON on its own.
        f1_2.a("Ad request signals:");
        // Logs the signals as JSON indented by two spaces. toString(2) can throw JSONException,
        // which is why the method declares it.
        f1_2.a(signalsObj.toString(2));
        // Returns the same object it was given, so the caller keeps working on the unchanged
        // signals after they are logged.
        return signalsObj;
    }

    @Override
    public void g(Object signalsObj) {
        ((rp0) signalsObj).i();
    }

    @Override
    public Object zza_2() {
        // A new instance is made on every call. Nothing is cached.
        return new t5.c_2();
    }

}
