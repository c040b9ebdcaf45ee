/*
 * Defines the two calls of the SCE service and both ends of its binder transport. On the service
 * side, Stub.onTransact answers the code FIRST_CALL_TRANSACTION and the code after it. On the
 * caller side, Proxy sends those codes and reads a single long back. asInterface returns the local
 * object when the binder lives in the same process, and otherwise wraps the binder in a Proxy.
 */
package app.epg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SCE service's binder interface. The service runs in a process of its own, so the app's
 * process reaches it through a proxy that sends each call as a transaction.
 */
public interface ISceService extends IInterface {
    String DESCRIPTOR = "app.epg.ISceService";

    boolean isReady() throws RemoteException;

    long getPort() throws RemoteException;

    abstract class Stub extends Binder implements ISceService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISceService ? (ISceService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, including the system's interface queries, goes to Binder's own
            // handling.
            if (code != FIRST_CALL_TRANSACTION && code != FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            // Both answers travel as a long. isReady is sent as 1 or 0, which Proxy turns back
            // into a boolean by testing for non-zero.
            reply.writeLong(code == FIRST_CALL_TRANSACTION ? (isReady() ? 1 : 0) : getPort());
            return true;
        }
    }

    class Proxy implements ISceService {
        public final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public boolean isReady() throws RemoteException {
            return call(IBinder.FIRST_CALL_TRANSACTION) != 0;
        }

        @Override
        public long getPort() throws RemoteException {
            return call(IBinder.FIRST_CALL_TRANSACTION + 1);
        }

        public final long call(int code) throws RemoteException {
            Parcel data = Parcel.obtain(), reply = Parcel.obtain();
            try {
                // The interface token must come first, because the Stub's enforceInterface checks
                // it before answering.
                data.writeInterfaceToken(DESCRIPTOR);
                // Flags 0 make this a two-way call that waits for the reply. readException
                // rethrows an exception that the service wrote back.
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.readLong();
            } finally {
                // Both parcels go back to the pool whatever the outcome.
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
