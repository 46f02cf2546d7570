/*
 * Wraps a binder as a client of a second loader interface. Both methods pack wrapper, name,
 * version and a second wrapper in that order and differ only in the code passed to E: 3 for the
 * version query and 2 for loading.
 */
package app.dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.crypto.da_2;

public final class DynamiteLoaderV2Proxy extends da_2 {
    public DynamiteLoaderV2Proxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamite.IDynamiteLoaderV2", 1);
    }

    public final w3.a_2 getModuleVersionV2(w3.a_2 wrapper, String moduleName, int version, w3.a_2 extraWrapper) throws RemoteException {
        Parcel parcel = a0();
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(version);
        // The extra wrapper is written last, so the receiver reads it after the version.
        d4.b_2.b(parcel, extraWrapper);
        return d.e_2.c(E(3, parcel));
    }

    public final w3.a_2 loadModuleV2(w3.a_2 wrapper, String moduleName, int version, w3.a_2 extraWrapper) throws RemoteException {
        Parcel parcel = a0();
        d4.b_2.b(parcel, wrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(version);
        d4.b_2.b(parcel, extraWrapper);
        return d.e_2.c(E(2, parcel));
    }
}
