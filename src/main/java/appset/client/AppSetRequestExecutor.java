/*
 * Remote call the API framework runs with the connected AppSetClient and a TaskCompletionSource.
 * It casts the value of D() to AppSetServiceProxy and sends a fetch request whose callback
 * completes that source.
 */
package appset.client;

import com.google.android.gms.appset.zza;

import app.gms.api.internal.RemoteCall;
import app.tasks.TaskCompletionSource;

public final class AppSetRequestExecutor implements RemoteCall {
    public final AppSetIdClient client;

    public AppSetRequestExecutor(AppSetIdClient appSetIdClient) {
        this.client = appSetIdClient;
    }

    @Override // app.gms.api.internal.RemoteCall
    public final void accept(Object obj, Object obj2) {
        ((AppSetServiceProxy) ((AppSetClient) obj).D()).fetchAppSetId(new zza(null, null), new AppSetIdResultCallback(this.client, (TaskCompletionSource) obj2));
    }
}
