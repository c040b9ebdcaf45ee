package app.epg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The SCE service's binder interface. The service runs in the app's process, so a binder is used
 * through its local interface.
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
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISceService ? (ISceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
