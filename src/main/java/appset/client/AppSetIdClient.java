/*
 * API client that asks the service for the app set ID. getResult first checks availability against
 * the value 212800000, and only when that check returns 0 does it run AppSetRequestExecutor as a
 * remote call. Otherwise it returns an already-failed task with status 17, which AppSetIdProvider
 * answers by switching to its cached fallback.
 */
package appset.client;

import android.content.Context;

import app.gms.api.Api;
import app.gms.api.ApiException;
import app.gms.api.GoogleApiBase;
import app.parcel.AppSetApis;
import app.parcel.ResultProvider;
import app.tasks.Task;
import app.tasks.Tasks;
import com.google.android.gms.common.api.Status;

public final class AppSetIdClient extends GoogleApiBase implements ResultProvider {
    /**
     * These static objects are shared by every instance, so all clients name the same API.
     */
    private static final Api.DefaultClientKey clientKey = new Api.DefaultClientKey();
    private static final Api.AbstractClientBuilder clientBuilder = new AppSetClientFactory();
    private static final Api api = new Api("AppSet.API", clientBuilder, clientKey);
    private final Context context;
    private final com.google.android.gms.common.b_2 availability;

    AppSetIdClient(Context context, com.google.android.gms.common.b_2 availability) {
        super(context, api, Api.ApiOptionsHolder.NO_OPTIONS, GoogleApiBase.Settings.DEFAULT_SETTINGS);
        this.context = context;
        this.availability = availability;
    }

    @Override // app.parcel.ResultProvider
    public final Task getResult() {
        if (this.availability.h(this.context, 212800000) == 0) {
            return execute(com.google.android.gms.common.api.internal.c_2.a().d(AppSetApis.API).b(new AppSetRequestExecutor(this)).c(false).e(27601).a());
        }
        return Tasks.forException(new ApiException(new Status(17)));
    }
}
