/*
 * Stub is left abstract, so a concrete subclass must supply all five operations itself, and any of
 * them may throw RemoteException.
 */
package common;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Binder interface of the P2P services.
 */
public interface IP2PService {
    String query(String url) throws RemoteException;

    void shutdown() throws RemoteException;

    void setLimit(long limit) throws RemoteException;

    void reset() throws RemoteException;

    void addTask(String url) throws RemoteException;

    abstract class Stub extends Binder implements IP2PService {
    }
}
