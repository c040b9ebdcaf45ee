/*
 * Declares a result callback as a binder interface that has only a local path. Stub registers
 * itself under the descriptor, and asInterface hands back that same object.
 */
package app.epg;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of a result callback (see CallbackReceiver), used through its local interface.
 */
public interface ISceCallback extends IInterface {
    String DESCRIPTOR = "app.epg.ISceCallback";

    void onResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ISceCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISceCallback asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // There is no proxy, so a null binder or one from another process gives null. Callers
            // get a callback only within one process.
            return local instanceof ISceCallback ? (ISceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
