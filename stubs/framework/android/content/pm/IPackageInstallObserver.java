/*
 * Stand-in for the Android framework interface android.content.pm.IPackageInstallObserver, which the
 * releases this tool was written for have and Android 15, the host's framework here, no longer does.
 * Called members only.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it has no onTransact or asInterface.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
