/*
 * Declares the advertising-ID service calls: reading the ID, reading the limit-ad-tracking flag,
 * and setting that flag.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTracking(boolean isLimitAdTrackingEnabled) throws RemoteException;
}
