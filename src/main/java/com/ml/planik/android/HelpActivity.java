/*
 * Shows bundled HTML help pages in a WebView with JavaScript turned on, and routes the links those
 * pages follow. handleUrl intercepts every navigation. Special markers start a server lookup for a
 * video ID, open settings, compose an email or open a video. Any other URL is loaded with its
 * fragment split off, and the fragment is kept for the page to read back through the JavaScript
 * bridge named Android. When the pricing page finishes loading, product prices are pushed into it
 * through a script call. A banner ad is created only in the free tier once the agreement check
 * passes, and it is paused, resumed and destroyed along with the activity.
 */
package com.ml.planik.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.backup.ServerConnection;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import pl.planmieszkania.android.R;

/** Custom Help activity to work around HTML APIs in Android. */
public class HelpActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;
    /**
     * Fragment of the last URL handed to handleUrl, kept because the fragment is stripped before
     * loading; null when the URL had no '#' or more than one.
     */
    private String anchor;
    private BannerAdManager adBanner;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.help);
        webView = (WebView) findViewById(R.id.help_view);

        final PurchaseManager billingState = PurchaseManager.getInstance(PrefsStore.getInstance(this));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handleUrl returns true for every non-null URL, so the WebView never navigates on
                // its own and handleUrl performs each load itself.
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.endsWith("pricing.html")) {
                    String p = getPrices(billingState);
                    if (p != null) {
                        // pass pricing info to the page
                        view.loadUrl("javascript:setPrices('" + p + "')");
                    }
                }
            }
        });
        if (webView.getSettings() != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // Exposes this activity's @JavascriptInterface methods, here only getAnchor, to page
        // scripts under the name Android.
        webView.addJavascriptInterface(this, "Android");
        String page = getIntent().getStringExtra("page");
        if (page == null) {
            // Without a page extra there is nothing to show, so the activity closes.
            finish();
        } else {
            // The start page also goes through handleUrl, so a fragment in the extra is split off
            // and kept as the anchor.
            handleUrl("file:///android_asset/help/" + page);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // only load ads if EULA satisfied and ads not disabled
            if (EulaActivity.isEulaSatisfied(prefs, this)
                    && PurchaseManager.getInstance(PrefsStore.fromPreferences(prefs)).isFreeTier()) {
                adBanner = new BannerAdManager(
                        this, R.id.adList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 150, new BannerAdManager.AdListener() {

                    @Override
                    public int getRetryDelay() {
                        return 1000;
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Consumes every menu item, not only Up.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleUrl(String url) {
        // android-host only replacements
        if (url == null) {
            // Returning false leaves a null URL to the WebView's default handling.
            return false;
        } else if (url.contains("[tutorial]")) {
            // The marker text is the key sent to the server; the reply is a video ID, which
            // onContentLoaded opens.
            new LoadContentTask().execute("tutorial");
        } else if (url.contains("[capture]")) {
            new LoadContentTask().execute("capture");
        } else if (url.contains("[settings]")) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (url.startsWith("mailto:")) {
            // The limit of 3 keeps any further colons in the third segment; segments[1] is the
            // recipient, so "mailto:x:y" gives "x".
            String[] segments = url.split(":", 3);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This MIME type narrows the chooser to email apps; when none is installed,
            // startActivity throws and a toast is shown instead.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                segments[1]
            });
            try {
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(this, R.string.help_noemail, Toast.LENGTH_LONG).show();
            }
        } else {
            // Everything after the first "[youtube]" marker is the video ID, so "x[youtube]abc"
            // gives "abc".
            String videoId = substringAfter(url, "[youtube]");
            if (videoId != null) {
                openVideo(videoId);
            } else {
                // handle anchor manually; the page reads it via getAnchor()
                String[] segments = url.split("#");
                // Only a URL with exactly one '#' keeps an anchor. "page.html#sec" loads
                // "page.html" with anchor "sec", while a URL with two '#' loads its first segment
                // with no anchor.
                anchor = segments.length == 2 ? segments[1] : null;
                webView.loadUrl(segments[0]);
            }
        }
        return true;
    }

    /**
     * Returns the rest of url after the first occurrence of prefix: an empty string when prefix
     * ends the URL, and null when prefix is absent or url is null.
     */
    private String substringAfter(String url, String prefix) {
        if (url != null) {
            int idx = url.indexOf(prefix);
            if (idx >= 0) {
                return url.substring(idx + prefix.length());
            }
        }
        return null;
    }

    /**
     * The shop prices for pricing.html: "key=price" pairs of the products sold, separated by
     * semicolons, e.g. "noads=US$1.99;basic=US$2.99;full=US$9.99".
     */
    private static String getPrices(PurchaseManager purchaseManager) {
        StringBuilder sb = new StringBuilder();
        for (PurchaseManager.Product product : PurchaseManager.Product.values()) {
            // Products without a positive list price are left out of the string.
            if (product.price > 0) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(product.key).append('=').append(purchaseManager.getPrice(product).replace("'", ""));
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public String getAnchor() {
        return anchor;
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
    }

    /**
     * Runs the video lookup off the UI thread, showing an indeterminate progress dialog from
     * onPreExecute until onPostExecute.
     */
    class LoadContentTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.help_wait), true);
        }

        @Override
        protected String doInBackground(String... args) {
            return loadContent(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onContentLoaded(result);
        }

        protected String loadContent(String... args) {
            String videoId = null;
            try {
                // Any failure, such as a network error, is logged and leaves videoId null, as does
                // a blank reply, so nothing opens.
                videoId = new ServerConnection(args[0], context).readResponse().trim();
                if (videoId.isEmpty()) {
                    videoId = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoId;
        };

        protected void onContentLoaded(String result) {
            try {
                // The dismiss is guarded so that an exception there cannot stop the video from
                // opening.
                progressDialog.dismiss();
            } catch (Exception x) {
                // nop
            }
            if (result != null) {
                openVideo(result);
            }
        }
    }

    private void openVideo(String videoId) {
        try {
            // Tries the video app's URI scheme first. If no app handles it, it falls back to a web
            // URL, and failing that, to a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.putExtra("VIDEO_ID", videoId);
            startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://youtube.com/watch?v=" + videoId));
                startActivity(intent);
            } catch (Exception x) {
                Toast.makeText(this, R.string.help_novideo, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adBanner != null) {
            // The banner receives the current purchase state on every resume.
            adBanner.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.destroy();
        }
    }

}
