/*
 * Entry point for other apps that start this activity for a result. It picks a request handler
 * from the caller's package and the "nofs" extra, checks the Android version and file permission,
 * then lets the handler run. Handlers report back through finishWithError, finishWithResult and
 * the loading methods. They start the editor (request 66) or the project list (request 42), and
 * those results arrive in onActivityResult and go back to the same handler. VersionCheckTask is
 * the shared step that checks a project file on a background thread before launching the editor.
 */
package com.ml.planik.android.activity.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.project.source.ActivityHost;

import com.ml.planik.android.PermissionHelper;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import java.lang.ref.WeakReference;

public class ApiActivity extends Activity {
    /**
     * Chosen once in onCreate from the caller package; activity results and permission results are
     * forwarded to it afterwards.
     */
    private ApiIntentHandler handler;

    static int protocolVersion = 2;
    private ProgressBar progressBar;

    /**
     * Reports failure to the caller as RESULT_CANCELED with the message in the "error" extra, then
     * closes the activity.
     */
    void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra("error", message);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * A null intent still gives RESULT_OK, only without extras.
     */
    void finishWithResult(Intent intent) {
        if (intent == null) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    void showLoading(String msg) {
        setContentView(R.layout.progress);
        progressBar = (ProgressBar) findViewById(R.id.determinateBar);
        // Values later passed to showProgress are therefore out of 100.
        progressBar.setMax(100);
        ((TextView) findViewById(R.id.progress_text)).setText(msg);
    }

    void showProgress(int progress) {
        // Does nothing until showLoading has set the layout and bound the bar.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 66 is the editor started by VersionCheckTask, and its result is exported; 42 is the
        // project list picker, which returns the chosen project's id (-1 if the extra is absent).
        // Any other outcome, including the user backing out, ends the request as cancelled.
        if ((resultCode == RESULT_OK) && (requestCode == 66)) {
            handler.handleIntent(data);
        } else if (resultCode == RESULT_OK && requestCode == 42) {
            handler.onProgress(data.getLongExtra("id", -1));
        } else {
            finishWithError("Cancelled");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        if (handler == null) {
            // getCallingPackage is only set when the activity was started for a result; the
            // calling activity's component is the fallback, and without either the caller cannot
            // be identified.
            String callingPackage = getCallingPackage();
            if (callingPackage == null) {
                ComponentName caller = getCallingActivity();
                if (caller != null) {
                    callingPackage = caller.getPackageName();
                }
            }
            if (callingPackage == null) {
                finishWithError("Cannot read caller package name");
                return;
            }

            // Known caller packages get dedicated handlers, and for two of them "nofs" equal to
            // "1" selects the variant that passes content URIs instead of file paths. Every other
            // caller goes through the license check handler.
            switch (callingPackage) {
                case "com.polygon.mobile":
                    if ("1".equals(intent.getStringExtra("nofs"))) {
                        handler = new ClipDataExportHandler(intent, this);
                    } else {
                        handler = new ExportApiHandler(intent, this);
                    }
                    break;
                case "se.meps.damageinspection.dev":
                case "se.meps.damageinspection.qa":
                case "se.meps.damageinspection":
                    if ("1".equals(intent.getStringExtra("nofs"))) {
                        handler = new ClipApiHandler(intent, this);
                    } else {
                        handler = new FileApiHandler(intent, this);
                    }
                    break;
                case "app.floorplancreator.connect.debug":
                case "app.floorplancreator.connect":
                    handler = new FloorplanConnectHandler(intent, this);
                    break;
                default:
                    handler = new LicenseCheckHandler(intent, this, callingPackage);
                    break;
            }
        }

        if (handler.handleVersionQuery()) {
            finish();
            return;
        }

        PlanMieszkaniaActivity.applyPreferences(PreferenceManager
                .getDefaultSharedPreferences(this), this, null);

        if (handler == null) {
            finish();
            return;
        }

        // Handlers that need direct file access are refused on Android 11 and later.
        if (handler.requiresPremium() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            finishWithError("Please upgrade client app to handle Android 11");
            finish();
            return;
        }

        // Request file access if required
        if (handler.requiresPremium() && !PermissionHelper.checkPermission(this,
                PermissionHelper.PermissionType.FILE_OPEN)) {
            // Without file permission, processing resumes only from onRequestPermissionsResult.
            return;
        }

        // Only on first creation, so a recreated activity does not start the request a second
        // time.
        if (savedInstanceState == null) {
            handler.process();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           int[] grantResults) {
        // FILE_OPEN means the file permission was granted and the postponed process call runs now;
        // NONE means it was refused.
        switch (PermissionHelper.handleResult(this, findViewById(R.id.list),
                requestCode, grantResults)) {
            case FILE_OPEN:
                handler.process();
                break;
            case NONE:
                finishWithError("User did not grant permission to access filesystem");
                break;
            default:
                break;
        }
    }


    /**
     * Checks a project file off the main thread, then opens it in the editor with request code 66,
     * whose result comes back to onActivityResult. The activity is held weakly so a closed
     * activity is neither kept alive nor touched.
     */
    static class VersionCheckTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<ApiActivity> activityRef;
        private final ActivityHost.ProjectWriter project;

        VersionCheckTask(ActivityHost.ProjectWriter project, ApiActivity activity) {
            this.project = project;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... params) {
            Context context = activityRef.get();
            // A true result from restoreAttachments is treated as a file from a newer app version.
            // A collected activity also yields null, but onPostExecute then returns early.
            if (context != null && project.restoreAttachments(context, null)) {
                return "Newer version detected";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            final ApiActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (error != null) {
                activity.finishWithError(error);
            } else {
                final Intent intent = new Intent(activity, PlanMieszkaniaActivity.class);
                project.writeToIntent(intent);
                activity.startActivityForResult(intent, 66);
            }
        }
    }
}
