/*
 * Runs background work as an AsyncTask while a modal ProgressDialog is shown on the activity it is
 * tied to. The activity is held weakly, registered with the application in onPreExecute and
 * unregistered after the result or a cancellation. attach lets a new activity take over and shows
 * a fresh dialog on it, or, with null, detaches and dismisses the dialog. Subclasses implement
 * onResult, which receives the result and the current activity, and may hook dialog creation and
 * cancellation.
 */
package app.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ml.planik.android.PlanikApplication;

import java.lang.ref.WeakReference;

/**
 * Async task that shows modal progress dialog.
 */
public abstract class ProgressTask extends AsyncTask {
    /**
     * Not final because attach replaces it; null while detached.
     */
    private WeakReference activityRef;
    private final String message;
    private final boolean indeterminate;
    private final boolean cancelable;
    protected ProgressDialog progressDialog;

    protected abstract void onResult(Object result, Activity activity);

    public ProgressTask(Activity activity, String message, boolean indeterminate, boolean cancelable) {
        activityRef = new WeakReference<>(activity);
        this.message = message;
        this.indeterminate = indeterminate;
        this.cancelable = cancelable;
    }

    protected Activity getActivity() {
        return (activityRef == null) ? null : (Activity) activityRef.get();
    }

    protected void onDialogCreated(ProgressDialog pd) {
    }

    protected void onDialogCancelled() {
    }

    private void showDialog() {
        final Activity a = getActivity();
        // With no live activity no dialog is created.
        if (a == null) return;
        progressDialog = new ProgressDialog(a);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A determinate dialog shows a 0 to 100 horizontal bar; the null number format removes
            // the current/max count text.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setMax(100);
        }
        if (cancelable) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog only calls the hook; it does not cancel the task
                    // itself.
                    onDialogCancelled();
                }
            });
        }
        onDialogCreated(progressDialog);
        progressDialog.show();
    }

    /**
     * Attaches the task to an activity, or detaches it and dismisses the dialog.
     *
     * @param activity new activity or null if detaching
     */
    public void attach(Activity activity) {
        activityRef = (activity == null) ? null : new WeakReference<>(activity);
        if (activity == null) {
            if (progressDialog != null) progressDialog.dismiss();
            // Cleared so a later onPostExecute or onCancelled does not dismiss a dialog of a
            // detached activity.
            progressDialog = null;
        } else {
            showDialog();
        }
    }

    @Override
    protected final void onCancelled() {
        final Activity a = getActivity();
        // Closes the dialog and unregisters the task.
        if (progressDialog != null) progressDialog.dismiss();
        if (a != null) PlanikApplication.unregisterTask(this, a);
    }

    @Override
    protected final void onPostExecute(Object response) {
        if (progressDialog != null) progressDialog.dismiss();
        final Activity a = getActivity();
        if (a != null) PlanikApplication.unregisterTask(this, a);
        // onResult runs even when the activity is gone, so implementations receive null then.
        onResult(response, a);
    }

    @Override
    protected final void onPreExecute() {
        final Activity a = getActivity();
        // Without an activity the task runs with no dialog and no registration.
        if (a == null) return;
        PlanikApplication.registerTask(a, this);
        showDialog();
    }
}
