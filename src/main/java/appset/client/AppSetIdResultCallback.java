/*
 * Bridges the binder callback to a task: onResult converts the received zzc into AppSetIdInfo and
 * lets TaskUtil complete the stored TaskCompletionSource according to the status.
 */
package appset.client;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.appset.zzc;

import app.gms.api.internal.TaskUtil;
import app.parcel.AppSetIdInfo;
import app.tasks.TaskCompletionSource;

final class AppSetIdResultCallback extends AppSetIdCallbackStub {
    final TaskCompletionSource callback;

    AppSetIdResultCallback(AppSetIdClient appSetIdClient, TaskCompletionSource taskCompletionSource) {
        super();
        this.callback = taskCompletionSource;
    }

    @Override // appset.client.AppSetIdCallback
    public final void onResult(Status status, zzc info) {
        // A null info is passed on as a null result rather than dereferenced.
        TaskUtil.setResultOrException(status, info != null ? new AppSetIdInfo(info.b(), info.a()) : null, this.callback);
    }
}
