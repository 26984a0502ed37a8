/*
 * Describes an API by a name, a client builder and a client key, and defines the client contract
 * that a builder produces. The constructor uses Checks to reject a null builder or key, but it
 * accepts a null name. Callers get the builder from getClientBuilder and call createClient, which
 * forwards to buildClient. Subclasses must override buildClient, because the base version throws
 * UnsupportedOperationException.
 */
package app.gms.api;

import android.content.Context;
import android.os.Looper;

import app.gms.common.Checks;
import app.gms.common.ClientConfig;
import app.gms.connection.ConnectionCallback;
import app.gms.connection.FailureCallback;
import app.support.text.StringConstants;

import com.google.android.gms.common.Feature;

import java.util.Set;

public final class Api {
    private final String name;
    private final AbstractClientBuilder clientBuilder;
    private final DefaultClientKey clientKey;

    public static abstract class AbstractClientBuilder extends ClientBase {
        public GoogleClient buildClient(Context context, Looper looper, ClientConfig config, Object options, ConnectionCallback connectionCallback, FailureCallback failureCallback) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

        /**
         * ApiClient.ConnectionCallbacks and ConnectionFailedListener are passed where buildClient
         * expects ConnectionCallback and FailureCallback, so they must be subtypes of those types
         * for this to compile.
         */
        public GoogleClient createClient(Context context, Looper looper, ClientConfig config, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener) {
            return buildClient(context, looper, config, options, connectionCallbacks, failedListener);
        }
    }

    public static abstract class ClientBase {
    }

    public static abstract class ClientKey {
    }

    public static final class DefaultClientKey extends ClientKey {
    }

    public interface GoogleClient extends ApiOptions {
        void checkAvailability(com.google.android.gms.common.internal.b_2.c_2 callbacks);

        void connect(com.google.android.gms.common.internal.b_2.e_2 callbacks);
        void disconnect(String str);

        boolean isConnecting();
        String getServiceDescriptor();
        int getMinApkVersion();

        void getServices(com.google.android.gms.common.internal.e_2 accessor, Set set);

        boolean isConnected();
        void onUserSignOut();

        boolean isSignedIn();
        Set getScopes();

        String getEndpointPackageName();
        boolean requiresSignIn();
        Feature[] getRequiredFeatures();
    }

    public interface ApiOptions {
    }

    public interface Options {
        /**
         * A shared empty options value. The private constructor stops other classes from creating
         * further EmptyOptions instances.
         */
        EmptyOptions NONE = new EmptyOptions();

        final class EmptyOptions implements Options {
            private EmptyOptions() {
            }
        }
    }

    public Api(String name, AbstractClientBuilder abstractClientBuilder, DefaultClientKey clientKey) {
        Checks.checkNotNull(abstractClientBuilder, StringConstants.apiCheckMessage);
        Checks.checkNotNull(clientKey, "Cannot construct an Api with a null ClientKey");
        this.name = name;
        this.clientBuilder = abstractClientBuilder;
        this.clientKey = clientKey;
    }

    public final AbstractClientBuilder getClientBuilder() {
        return this.clientBuilder;
    }

    public final String getName() {
        return this.name;
    }
}
