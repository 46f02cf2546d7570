/*
 * Groups unrelated static helpers with one-line implementations of four interfaces. The helpers
 * cover planar geometry, MIME major types, split APK names, identity strings, operations on the n9
 * type model, a blocking wait on a z5 task, and Android logging under a built tag. awaitTask
 * always finishes through getTaskResult, which either returns the value or throws. The only shared
 * state is the static instances created when the class loads.
 */
package app.lottery.util;

import android.util.Log;

import com.google.firebase.iid.Registrar;

import d7.m_2;

import app.crypto.as0;
import app.crypto.c00;
import app.crypto.dp2;
import app.crypto.rp0;
import app.crypto.rr2;
import app.crypto.vo1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import n9.d0_2;
import n9.e0_2;
import n9.e1_2;
import n9.h1_2;
import n9.i1_2;
import n9.k0_2;
import n9.o0_2;
import n9.x;
import n9.x0_2;
import n9.z0;

import z5.i_2;
import z5.p_2;

import z7.h_2;
import z7.p0_2;

public class GeneralUtils implements d6.f_2, dp2, as0, rr2 {

    /**
     * Euclidean distance from (f, f2) to (f3, f4); for example, (0, 0) to (3, 4) gives 5.
     */
    public static float distance(float f, float f2, float f3, float f4) {
        return (float) Math.hypot(f3 - f, f4 - f2);
    }

    /**
     * f3 = 0 yields f and f3 = 1 yields f2; lerp(10, 20, 0.25) = 7.5 + 5 = 12.5. f3 is not
     * clamped, so values outside 0 to 1 extrapolate.
     */
    public static float lerp(float f, float f2, float f3) {
        return (f3 * f2) + ((1.0f - f3) * f);
    }

    /**
     * Returns the text before the first slash, so "video/mp4" gives "video". Null returns null,
     * but a non-null value without a slash throws IllegalArgumentException, and isAudioMime and
     * isVideoMime pass that exception on.
     */
    public static String getMimeMajorType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int slashIndex = mimeType.indexOf('/');
        if (slashIndex == -1) {
            String errorMsg = "Invalid mime type: ";
            String fullMsg = (mimeType.length() != 0) ? errorMsg.concat(mimeType) : new String(errorMsg);
            throw new IllegalArgumentException(fullMsg);
        }
        return mimeType.substring(0, slashIndex);
    }

    /**
     * Throws for any name not ending in ".apk". Traces: "base-master_2.apk" gives "",
     * "base-xxhdpi.apk" gives "config.xxhdpi", "feature-en.apk" gives "feature.config.en", and
     * both "feature-master.apk" and "feature-main.apk" give "feature".
     */
    public static String splitNameOf(File apk) {
        String apkName = apk.getName();
        if (!apkName.endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }

        String splitName = "";
        // Removes the first optional underscore-and-digits suffix together with ".apk", so
        // "base-main_12.apk" becomes "base-main".
        String name = apk.getName().replaceFirst("(_\\d+)?\\.apk", "");
        if (name.equals("base-master") || name.equals("base-main")) {
            return splitName;
        }
        if (name.startsWith("base-")) {
            splitName = name.replace("base-", "config.");
        } else {
            // Every hyphen becomes ".config.", so each hyphen in a multi-part name adds its own
            // marker.
            name = name.replace("-", ".config.").replace(".config.master", "");
            // splitName is still empty at this point, so this call deletes ".config.main".
            splitName = name.replace(".config.main", splitName);
        }
        return splitName;
    }

    /**
     * Appends the simple class name, then '{', then the hex System.identityHashCode, which ignores
     * any overridden hashCode. A null object appends only "null", with no brace.
     */
    public static void appendObjectIdentity(Object obj, StringBuilder sb) {
        String identityClassName;
        if (obj != null) {
            identityClassName = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is used and cut at
            // its last dot; "a.b.Outer$1" becomes "Outer$1".
            if (identityClassName.length() <= 0) {
                identityClassName = obj.getClass().getName();
                int lastIndexDot = identityClassName.lastIndexOf('.');
                if (lastIndexDot > 0) {
                    identityClassName = identityClassName.substring(lastIndexDot + 1);
                }
            }
            sb.append(identityClassName);
            sb.append('{');
            identityClassName = Integer.toHexString(System.identityHashCode(obj));
        } else {
            identityClassName = "null";
        }
        sb.append(identityClassName);
    }

    public static boolean isAudioMime(String mimeType) {
        return "audio".equals(getMimeMajorType(mimeType));
    }

    public static boolean isVideoMime(String mimeType) {
        return "video".equals(getMimeMajorType(mimeType));
    }

    /**
     * An x value has its l and m parts rebuilt and then rejoined through e0_2.c. A k0_2 value is
     * rebuilt alone, and any other kind throws c7.g_2. A part is rebuilt, with one o0_2 per type
     * parameter as its arguments, only when its N0() has parameters and a non-null s(). The result
     * goes through c1.b_2.i together with the original Q0() value.
     */
    public static final d0_2 replaceWithStarProjections(d0_2 type) {
        h1_2 types;
        c00.j(type, "$this$replaceArgumentsWithStarProjections");
        h1_2 types2 = type.Q0();
        if (types2 instanceof x) {
            x xtypes = (x) types2;
            k0_2 defaultTypeRef = xtypes.l;
            if (!defaultTypeRef.N0().getParameters().isEmpty() && defaultTypeRef.N0().s() != null) {
                Iterable parameters = defaultTypeRef.N0().getParameters();
                c00.e(parameters, "constructor.parameters");
                ArrayList starProjections = new ArrayList<>(d7.i_2.I(parameters, 10));
                for (p0_2 typeParameterDescriptor : (Iterable<p0_2>) parameters) {
                    starProjections.add(new o0_2(typeParameterDescriptor));
                }
                defaultTypeRef = l5.e_2.h(defaultTypeRef, starProjections, null, 2);
            }
            k0_2 ref = xtypes.m;
            if (!ref.N0().getParameters().isEmpty() && ref.N0().s() != null) {
                Iterable parameters = ref.N0().getParameters();
                c00.e(parameters, "constructor.parameters");
                ArrayList starProjections = new ArrayList<>(d7.i_2.I(parameters, 10));
                for (p0_2 typeParameterDescriptor : (Iterable<p0_2>) parameters) {
                    starProjections.add(new o0_2(typeParameterDescriptor));
                }
                ref = l5.e_2.h(ref, starProjections, null, 2);
            }
            types = e0_2.c(defaultTypeRef, ref);
        } else if (types2 instanceof k0_2) {
            k0_2 defaultTypeRef2 = (k0_2) types2;
            types = defaultTypeRef2;
            if (!defaultTypeRef2.N0().getParameters().isEmpty() && defaultTypeRef2.N0().s() != null) {
                Iterable parameters = defaultTypeRef2.N0().getParameters();
                c00.e(parameters, "constructor.parameters");
                ArrayList starProjections = new ArrayList<>(d7.i_2.I(parameters, 10));
                for (p0_2 typeParameterDescriptor : (Iterable<p0_2>) parameters) {
                    starProjections.add(new o0_2(typeParameterDescriptor));
                }
                types = l5.e_2.h(defaultTypeRef2, starProjections, null, 2);
            }
        } else {
            throw new c7.g_2();
        }
        return c1.b_2.i(types, types2);
    }

    public static final x0_2 toTypeProjection(d0_2 type) {
        c00.j(type, "$this$asTypeProjection");
        return new z0(type);
    }

    /**
     * When no bound passes the loop's test, the first bound, taken through m_2.S, is returned
     * instead.
     */
    public static final d0_2 selectUpperBound(p0_2 typeParameter) {
        Collection upperBounds = typeParameter.getUpperBounds();
        c00.e(upperBounds, "upperBounds");
        upperBounds.isEmpty();
        Iterable upperBounds2 = typeParameter.getUpperBounds();
        c00.e(upperBounds2, "upperBounds");
        Iterator it = upperBounds2.iterator();
        Object match = null;
        // Prefers the first bound whose classifier is a class kind other than 2 and 5
        while (it.hasNext()) {
            Object element = it.next();
            h_2 classifier = ((d0_2) element).N0().s();
            z7.e_2 classDescriptor = classifier instanceof z7.e_2 ? (z7.e_2) classifier : null;
            if (classDescriptor != null && classDescriptor.k() != 2 && classDescriptor.k() != 5) {
                match = element;
                break;
            }
        }
        d0_2 firstOrNull = (d0_2) match;
        if (firstOrNull == null) {
            List<d0_2> upperBounds3 = typeParameter.getUpperBounds();
            c00.e(upperBounds3, "upperBounds");
            Object first = m_2.S(upperBounds3);
            c00.e(first, "upperBounds.first()");
            firstOrNull = (d0_2) first;
        }
        return firstOrNull;
    }

    public static final d0_2 withAnnotations(d0_2 type, a8.h_2 annotations) {
        return (type.getAnnotations().isEmpty() && annotations.isEmpty()) ? type : type.Q0().T0(annotations);
    }

    /**
     * Uses INVARIANT when variance equals typeParameter's h0(), so a variance that repeats the
     * parameter's own is dropped. A null typeParameter with a null variance also compares equal
     * and gives INVARIANT; with any other variance, that variance is kept.
     */
    public static final x0_2 createProjection(d0_2 type, i1_2 variance, p0_2 typeParameter) {
        c00.j(type, "type");
        x0_2 typeProjection = new z0(((typeParameter != null ? typeParameter.h0() : null) == variance) ? i1_2.INVARIANT : variance, type);
        return typeProjection;
    }

    /**
     * task.c is read under task.a's lock, so a task that has already finished returns at once.
     * Otherwise two listeners sharing one actionContext are added on executor z5.e_2.b, each
     * followed by task.g(). The thread then waits on that context's CountDownLatch with no
     * timeout, and an interruption throws InterruptedException.
     */
    public static Object awaitTask(p_2 task) throws InterruptedException, ExecutionException {
        Objects.requireNonNull(task, "Task must not be null");
        boolean completed;
        synchronized (task.a) {
            completed = task.c;
        }
        if (completed) {
            return getTaskResult(task);
        }
        w2.f_2 actionContext = new w2.f_2();
        Executor executor = z5.e_2.b;
        task.b.a(new i_2(executor, actionContext));
        task.g();
        task.b.a(new z5.g_2(executor, actionContext));
        task.g();
        ((CountDownLatch) actionContext.l).await();
        return getTaskResult(task);
    }

    /**
     * Returns task.c() when task.d() is true. Otherwise task.b() becomes the cause of an
     * ExecutionException, so every failure reaches callers as that one checked type.
     */
    public static Object getTaskResult(p_2 task) throws ExecutionException {
        if (task.d()) {
            return task.c();
        }
        throw new ExecutionException(task.b());
    }

    /**
     * converter, identityHelper and defaultInstance are three distinct instances, so comparing
     * them by reference gives false.
     */
    public static final d6.f_2 converter = new GeneralUtils();
    public static final GeneralUtils identityHelper = new GeneralUtils();
    public static final vo1 zeroMarker = new vo1(0);
    public static final GeneralUtils defaultInstance = new GeneralUtils();

    public static void logDebugArgs(String prefix, String msg, Object... args) {
        Log.d(makeTag(prefix), String.format(msg, args));
    }

    public static void logOmidError(String message, Exception exception) {
        Log.e("OMIDLIB", message, exception);
    }

    public static void logInfo(String prefix, String msg) {
        Log.i(makeTag(prefix), msg);
    }

    public static void logError(String prefix, String msg, Throwable tr) {
        Log.e(makeTag(prefix), msg, tr);
    }

    /**
     * The explicit one-element array keeps arg as a single format argument; passed directly, an
     * Object[] arg would be spread into several arguments.
     */
    public static void logDebugFormat(String prefix, String msg, Object arg) {
        Log.d(makeTag(prefix), String.format(msg, new Object[]{arg}));
    }

    /**
     * Shifts j seconds back by 2082844800 and scales the result to milliseconds: j = 2082844800
     * gives Date(0), and j = 2082844801 gives one second later.
     */
    public static Date fromMacTimestamp(long j) {
        return new Date((j + -2082844800) * 1000);
    }

    public static final boolean isTypeParameter(d0_2 type) {
        c00.j(type, "$this$isTypeParameter");
        return e1_2.h(type);
    }

    @Override
    public Object e(d6.d_2 container) {
        return Registrar._lambda$getComponents$0$Registrar(container);
    }

    public static String makeTag(String str) {
        return b0.c_2.a("TransportRuntime.", str);
    }

    @Override
    public long a(long j) {
        return j;
    }

    @Override
    public void g(Object obj) {
        ((rp0) obj).n();
    }

    /**
     * end is exclusive, so createRange(2, 5) gives q7.c_2(2, 4). end = Integer.MIN_VALUE returns
     * the preset q7.c_2.o, because end - 1 would wrap around to Integer.MAX_VALUE.
     */
    public static final q7.c_2 createRange(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            q7.c_2 intRange = q7.c_2.n;
            return q7.c_2.o;
        }
        q7.c_2 intRange2 = new q7.c_2(start, end - 1);
        return intRange2;
    }

    public static final w7.g_2 getBuiltIns(d0_2 type) {
        c00.j(type, "$this$builtIns");
        w7.g_2 builtIns = type.N0().q();
        c00.e(builtIns, "constructor.builtIns");
        return builtIns;
    }

    /**
     * Passing false for initialize means static initializers do not run. Only
     * ClassNotFoundException becomes null; other errors, such as LinkageError, propagate.
     */
    public static final Class tryLoadClass(ClassLoader $this$tryLoadClass, String fqName) {
        c00.j($this$tryLoadClass, "$this$tryLoadClass");
        c00.j(fqName, "fqName");
        Class loaded;
        try {
            loaded = Class.forName(fqName, false, $this$tryLoadClass);
        } catch (ClassNotFoundException cnfe) {
            loaded = null;
        }
        return loaded;
    }
}
