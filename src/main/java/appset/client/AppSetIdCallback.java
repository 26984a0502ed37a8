/*
 * Binder interface through which the service reports a status and its result object.
 */
package appset.client;

import android.os.IInterface;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    void onResult(Status status, zzc info);
}
