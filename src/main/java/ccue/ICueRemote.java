/*
 * Binder interface: requestCue maps MapMarkerOptions to a CueResponse; submitCue sends a
 * CueSubmission.
 */
package ccue;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICueRemote extends IInterface {
    CueResponse requestCue(MapMarkerOptions mapMarkerOptions) throws RemoteException;

    void submitCue(CueSubmission cueSubmission) throws RemoteException;
}
