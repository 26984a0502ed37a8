/*
 * Builder registered with the API definition in AppSetIdClient. The framework calls buildClient to
 * make the AppSetClient for a connection, passing context, looper, settings and both callbacks
 * through while the options object is not forwarded.
 */
package appset.client;

import android.content.Context;
import android.os.Looper;

import app.gms.api.Api;
import app.gms.api.internal.ConnectionCallbacks;
import app.gms.api.internal.ConnectionFailedListener;
import app.gms.common.internal.ClientSettings;

final class AppSetClientFactory extends Api.AbstractClientBuilder {
    AppSetClientFactory() {
    }

    @Override // app.gms.api.Api.AbstractClientBuilder
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        return new AppSetClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
