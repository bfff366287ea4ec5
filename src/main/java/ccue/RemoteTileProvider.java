/*
 * Binder interface returning a remote handle for map bounds, a width, a height and padding.
 */
package ccue;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLngBounds;

public interface RemoteTileProvider extends IInterface
{
	
	RemoteObjectHandle getTiles(LatLngBounds bounds, int width, int height, int padding) throws RemoteException;
}
