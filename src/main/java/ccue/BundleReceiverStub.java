/*
 * Binder stub for the measurement bundle receiver descriptor: transaction code 1 reads a Bundle
 * from the request parcel, checks that no data remains, passes it to receiveBundle and writes an
 * empty success reply.
 */
package ccue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BundleReceiverStub extends ParcelableStub implements BundleReceiver {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        Bundle bundle = (Bundle) ParcelUtils.readTypedObject(parcel, Bundle.CREATOR);
        ParcelUtils.enforceNoDataAvailable(parcel);
        receiveBundle(bundle);
        parcel2.writeNoException();
        return true;
    }
}
