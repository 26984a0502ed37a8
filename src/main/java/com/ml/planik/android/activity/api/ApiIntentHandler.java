/*
 * Base class for the handlers that carry out one kind of API request intent for ApiActivity. Each
 * subclass implements process for the main flow, handleIntent for follow-up work, and
 * requiresPremium. The static helpers copy one ClipData item or one content URI into a local file.
 * They report failure by returning false and writing the reason into a one-element error array, so
 * they do not throw. handleVersionQuery answers the version action by finishing the activity with
 * the protocol version.
 */
package com.ml.planik.android.activity.api;

import app.math.StreamUtils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
    Handle API intents per request type.
 */
abstract class ApiIntentHandler {
    /**
     * The request being served, as given to the constructor; process and handleVersionQuery read
     * its action and extras.
     */
    protected Intent intent;
    public final ApiActivity activity;

    protected ApiIntentHandler(Intent intent, ApiActivity activity) {
        this.intent = intent;
        this.activity = activity;
    }

    abstract void process();

    abstract boolean requiresPremium();

    abstract void handleIntent(Intent intent);

    /**
     * Succeeds only when the clip holds exactly one item; zero items or two or more fail, and the
     * count is put in error[0]. The single item's URI then goes through copyUriToFile, so its
     * failure reasons apply too.
     */
    protected static boolean copyClipDataToFile(ApiActivity activity, Intent intent, String dstFile, String[] error) {
        ClipData clip = intent.getClipData();
        if (clip == null) {
            error[0] = "No ClipData";
            return false;
        }
        if (clip.getItemCount() != 1) {
            error[0] = "Expected one clip item, found: " + clip.getItemCount();
            return false;
        }
        return copyUriToFile(activity, clip.getItemAt(0).getUri(), dstFile, error);
    }

    /**
     * Returns true only after the whole stream has been written to dstFile, which FileOutputStream
     * creates or truncates. Any failure returns false with the reason in error[0]. The finally
     * block closes each stream that was opened, on every exit path.
     */
    protected static boolean copyUriToFile(ApiActivity activity, Uri uri, String dstFile, String[] error) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            if (uri == null) {
                error[0] = "URI is null";
                return false;
            }
            // ContentResolver.openInputStream can return null instead of throwing, so the next
            // check is needed.
            input = activity.getContentResolver().openInputStream(uri);
            if (input == null) {
                error[0] = "Cannot open URI";
                return false;
            }
            output = new FileOutputStream(dstFile);
            StreamUtils.copy(input, output);
            output.flush();
        } catch (Exception e) {
            error[0] = "Problem accessing URI file: " + e.getMessage();
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * The default ignores progress reports; subclasses may override it.
     */
    void onProgress(long progress) {
    }

    /**
     * Returns false for any other action so the caller can go on with normal handling. On a match
     * the activity has already been finished, so the caller must stop.
     */
    boolean handleVersionQuery() {
        if ("net.floorplancreator.action.version".equals(intent.getAction())) {
            // Reports the API access version
            Intent resultIntent = new Intent();
            resultIntent.putExtra("version", ApiActivity.protocolVersion);
            activity.finishWithResult(resultIntent);
            return true;
        }
        return false;
    }
}
