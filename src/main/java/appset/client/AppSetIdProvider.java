/*
 * Combines a live client and a cached fallback for the app set ID. getResult starts the primary
 * request and chains AppSetIdContinuation, whose then calls mapResult on the finished task.
 * mapResult either passes that task through or replaces selected failures.
 */
package appset.client;

import android.content.Context;

import app.gms.api.ApiException;
import app.parcel.ResultProvider;
import app.tasks.Task;
import app.tasks.Tasks;

public final class AppSetIdProvider implements ResultProvider {
    private final ResultProvider primary;
    private final ResultProvider fallback;

    public AppSetIdProvider(Context context) {
        com.google.android.gms.common.b_2 availability = com.google.android.gms.common.b_2.f();
        this.primary = new AppSetIdClient(context, availability);
        this.fallback = CachedAppSetIdProvider.forContext(context);
    }

    public static Task mapResult(AppSetIdProvider appSetIdProvider, Task task) {
        // Successful and cancelled tasks, and failures that are not ApiException, reach the final
        // return unchanged.
        if (!task.isSuccessful() && !task.isCanceled()) {
            Exception exception = task.getException();
            if (exception instanceof ApiException) {
                int statusCode = ((ApiException) exception).getStatusCode();
                // These codes switch to the fallback; for example, a failed availability check in
                // AppSetIdClient yields status 17, so the caller gets the cached provider's task
                // instead.
                if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                    return appSetIdProvider.fallback.getResult();
                }
                if (statusCode == 43000) {
                    // Codes 43000 and 15 become plain Exceptions with a message, so callers no
                    // longer see the status code.
                    return Tasks.forException(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                }
                if (statusCode == 15) {
                    return Tasks.forException(new Exception("The operation to get app set ID timed out. Please try again later."));
                }
            }
        }
        return task;
    }

    @Override // app.parcel.ResultProvider
    public final Task getResult() {
        return this.primary.getResult().continueWithTask(new AppSetIdContinuation(this));
    }
}
