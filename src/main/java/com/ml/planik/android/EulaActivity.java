/*
 * Shows the license agreement, records that the user accepted it, and then moves on to the list
 * screen. The message text depends on a region guess: isInEuropeanUnion checks the SIM country,
 * the network country and the time zone. The EU wording is used only when that guess holds and a
 * fixed point in time has passed. Meanwhile the screen loads purchases through BillingManager.
 * Through the PurchaseView callbacks, it hides the ad-removal button and swaps the message once
 * the stored purchase state is no longer the free tier. The static checks are also used by
 * HelpActivity to decide whether ads may load.
 */
package com.ml.planik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.activity.list.RemoveAdsDialog;

import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.purchase.BillingManager;
import app.purchase.PurchaseListener;
import app.purchase.ReceiptDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import pl.planmieszkania.android.R;

/** EULA acceptance activity. */
public class EulaActivity extends Activity implements PurchaseListener.PurchaseView {

    private BillingManager billingHelper;

    /**
     * Upper-case two-letter codes, compared with the SIM and network country codes after those are
     * upper-cased. The set also holds non-EU European codes and two non-standard aliases.
     */
    private static final Set<String> euCountries = new HashSet<String>(Arrays.asList("AT", "BE", "BG", "HR",
            "CH", "CY", // switzerland as well
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "GB",
            "GF", "PF", "TF", // European overseas
            "IS", "LI", "NO", // EEA
            "EL", "UK", // non-standard EU codes
            "ME", "IS", "AL", "RS", "TR", "MK" // EU candidate countries
    ));
    /**
     * Used only by isInUsOrUk; it holds both the ISO code and the non-standard alias for the
     * United Kingdom.
     */
    private static final Set<String> usAndUkCountries = new HashSet<String>(
            Arrays.asList("GB", "UK", "US"));

    private Button disableAdsButton;

    private TextView messageView;

    /** Called when the activity is first created. */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final Button eulaButton = (Button) findViewById(R.id.eula_button);
        eulaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the button and showing progress prevents a second tap during the delay
                // before the next screen starts.
                eulaButton.setVisibility(View.INVISIBLE);
                findViewById(R.id.eula_progress).setVisibility(View.VISIBLE);
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EulaActivity.this).edit();
                // This is the flag isEulaAcceptedOrExempt reads. apply writes to disk in the
                // background, but the in-memory preferences see the value at once.
                editor.putBoolean("eulaAccepted", true);
                editor.apply();

                // start list activity after a short delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startActivity(new Intent(EulaActivity.this, ListActivity.class));
                        // Finishing removes this screen from the back stack, so Back from the list
                        // does not return to the agreement.
                        finish();
                    };
                }, 500);
            }
        });

        messageView = (TextView) findViewById(R.id.eula_message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // The EU wording needs both a positive region guess and the fixed threshold in
        // isEulaDatePassed; otherwise the general text is shown.
        boolean inEu = isInEuropeanUnion(this) && isEulaDatePassed();
        showMessage(inEu ? R.string.eula_message_eu : R.string.eula_message);

        final PurchaseManager billingState = PurchaseManager.getInstance(PrefsStore.fromPreferences(PreferenceManager
                .getDefaultSharedPreferences(this)));
        billingHelper = new BillingManager(getApplication(), billingState);
        // Loading runs asynchronously. Results come back through the PurchaseView callbacks below;
        // showLoading, showProducts and showRestored each call refreshAdStatus.
        billingHelper.loadPurchases(this, true);
        disableAdsButton = (Button) findViewById(R.id.disable_ads_button);
        disableAdsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the purchase dialog with the same state and billing helper that loaded
                // purchases above.
                RemoveAdsDialog.show(EulaActivity.this, billingState, billingHelper, null);
            }
        });
        // The state kept from earlier purchases and coupons, before the store answers.
        refreshAdStatus();

        ((PlanikApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
    }

    private void showMessage(int messageId) {
        // Message strings hold HTML. Together with the LinkMovementMethod set on the view, this
        // makes their links tappable.
        messageView.setText(Html.fromHtml(getResources().getString(messageId)));
    }

    @Override
    public void showLoading() {
        refreshAdStatus();
    }

    @Override
    public void showProducts(List list) {
        refreshAdStatus();
    }

    @Override
    public void showPurchased() {
    }

    @Override
    public void showRestored(List<String> list, String payload) {
        ReceiptDialog.showUnlockedDialog(this, list, payload);
        refreshAdStatus();
    }

    public void showBillingError(String title, String error) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(error).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public void refreshAdStatus() {
        // The state is looked up again on every call, so it reflects whatever the billing
        // callbacks have stored since.
        final PurchaseManager state = PurchaseManager.getInstance(PrefsStore.getInstance(this));
        // This only ever hides the button; nothing here shows it again, so in the free tier the
        // layout stays as it was inflated.
        if (!state.isFreeTier()) {
            // hide the ad removal button
            disableAdsButton.setVisibility(View.INVISIBLE);
            showMessage(R.string.eula_message_no_ads);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results never carry purchases (the billing manager gets them through its listener),
        // so handle it ourselves (here's where you'd
        // perform any handling of activity results not related to in-app
        // billing...
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Whether the EU version of the EULA is in effect. */
    public static boolean isEulaDatePassed() {
        // Compares the current time in epoch milliseconds with a fixed threshold, so the result
        // follows the device clock.
        return new Date().getTime() > 1527206400000L;
    }

    /** Checks if EULA is satisfied (not needed, not in EU, or accepted). */
    public static boolean isEulaSatisfied(SharedPreferences prefs, Activity activity) {
        return isEulaAcceptedOrExempt(prefs, activity) || !isInEuropeanUnion(activity);
    }

    /** Checks if EULA was accepted or is not required. */
    public static boolean isEulaAcceptedOrExempt(SharedPreferences prefs, Activity activity) {
        // A missing key reads as false, so inside the region acceptance counts only once the
        // button above has stored it.
        return prefs.getBoolean("eulaAccepted", false) || !isInEuropeanUnion(activity);
    }

    /**
     * Guesses whether the device is in the EU region, leaning toward yes. The first match among
     * SIM country, network country and a time zone containing "euro" returns true at once. An
     * exception, or a time zone ID shorter than ten characters, only marks the result true and
     * lets the later checks run. If nothing matches or fails, the answer is false. Example: a SIM
     * reporting "pl" is upper-cased to "PL" and returns true before the network is consulted.
     */
    public static boolean isInEuropeanUnion(Activity context) {
        boolean inEu = false;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                simCountry = simCountry.toUpperCase(Locale.ENGLISH);
                if (euCountries.contains(simCountry)) {
                    return true; // sim of EU country
                }
            }
        } catch (Throwable e) {
            // fallback to EU in error cases
            inEu = true;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is consulted only on phones whose radio is neither CDMA nor
            // absent.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA
                    && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    networkCountry = networkCountry.toUpperCase(Locale.ENGLISH);
                    if (euCountries.contains(networkCountry)) {
                        return true; // network in EU country
                    }
                }
            }
        } catch (Throwable e) {
            // fallback to EU in error cases
            inEu = true;
        }

        try {
            final String zoneId = TimeZone.getDefault().getID().toLowerCase(Locale.ENGLISH);
            // Short IDs such as "utc" (three characters) hold no region name, so they count toward
            // the EU.
            if (zoneId.length() < 10) {
                // too short, assume EU
                inEu = true;
            } else if (zoneId.contains("euro")) {
                // EU timezone
                return true;
            }
        } catch (Throwable e) {
            // fallback to EU in error cases
            inEu = true;
        }
        return inEu;
    }

    /**
     * Unlike the EU check, a readable two-letter SIM country decides the answer outright, true or
     * false. Otherwise the network country, when it can be read, sets the result. An exception in
     * either step sets it to true, though a later readable network country can still overwrite
     * that with false. Example: SIM "us" becomes "US" and returns true; SIM "de" returns false
     * without looking at the network.
     */
    public static boolean isInUsOrUk(Context context) {
        boolean inUsOrUk = false;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                simCountry = simCountry.toUpperCase(Locale.ENGLISH);
                return usAndUkCountries.contains(simCountry);
            }
        } catch (Throwable e) {
            // fallback to US/UK in error cases
            inUsOrUk = true;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA
                    && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    networkCountry = networkCountry.toUpperCase(Locale.ENGLISH);
                    inUsOrUk = usAndUkCountries.contains(networkCountry);
                }
            }
        } catch (Throwable e) {
            // fallback to US/UK in error cases
            inUsOrUk = true;
        }
        return inUsOrUk;
    }

}
