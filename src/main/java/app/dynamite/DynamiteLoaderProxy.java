/*
 * Wraps a binder as a client of a remote loader interface. Each method puts its arguments into the
 * parcel from a0 in a fixed order, passes the parcel to E together with a numeric code, and turns
 * the reply into a w3.a_2 through d.e_2.c. The four methods differ only in that code (2, 4, 8 or
 * 7) and in the values that follow the module name.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.crypto.da_2;

public final class DynamiteLoaderProxy extends da_2 {
    public DynamiteLoaderProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoader", 1);
    }

    public final w3.a_2 loadModule(w3.a_2 wrapper, String moduleName, int version) throws RemoteException {
        Parcel parcel = a0();
        // The remote side reads a parcel back in the order it was written, so the sequence
        // wrapper, name, version must match what the receiver expects.
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(version);
        return d.e_2.c(E(2, parcel));
    }

    public final w3.a_2 getModuleVersion(w3.a_2 wrapper, String moduleName, int version) throws RemoteException {
        Parcel parcel = a0();
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(version);
        return d.e_2.c(E(4, parcel));
    }

    public final w3.a_2 loadModuleWithFallback(w3.a_2 wrapper, String moduleName, int version, w3.a_2 extraWrapper) throws RemoteException {
        Parcel parcel = a0();
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(version);
        d4.b_2.b(parcel, extraWrapper);
        return d.e_2.c(E(8, parcel));
    }

    public final w3.a_2 loadModuleWithTimestamp(w3.a_2 wrapper, String moduleName, boolean flag, long timestamp) throws RemoteException {
        Parcel parcel = a0();
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        // The flag is sent as an int, 1 for true and 0 for false, and the timestamp follows as a
        // 64-bit long.
        parcel.writeInt(flag ? 1 : 0);
        parcel.writeLong(timestamp);
        return d.e_2.c(E(7, parcel));
    }
}
