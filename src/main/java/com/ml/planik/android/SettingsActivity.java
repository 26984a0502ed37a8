/*
 * Builds the settings screen from a preference XML resource and gives most list preferences a
 * summary that mirrors the selected entry. Some changes also enable or disable dependent
 * preferences. Sync e-mail and password edits are validated or summarised and handed to
 * SyncService, and the notification sound preference shows its ringtone title. Length editors
 * opened from two length preferences report their keypad back here, and while the activity is
 * resumed a local broadcast receiver feeds positive Bluetooth meter values into that keypad. A
 * banner ad is shown only once the EULA is satisfied and the user is on the free tier.
 */
package com.ml.planik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.Toast;

import app.collision.Project;
import app.helpers.PrefsStore;
import app.helpers.ToolbarActivity;
import app.math.PurchaseManager;

import com.ml.planik.android.activity.plan.CalculatorKeypad;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothPermissions;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothService;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothUtils;
import com.ml.planik.android.sync.SyncService;

import java.text.DecimalFormat;

import pl.planmieszkania.android.R;

public class SettingsActivity extends ToolbarActivity {
    
    /**
     * Created only for free-tier users who satisfied the EULA; null otherwise, so each lifecycle
     * call checks it.
     */
    private BannerAdManager adView;
    /**
     * The most recently created length editor keypad, set through the length listener and targeted
     * by valueReceiver; null until an editor opens.
     */
    private CalculatorKeypad planView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each init call also runs its listener once with the stored value, so summaries and
        // enabled states are correct before any change.
        initPreference("input");
        final LengthPreference snapSpacing = (LengthPreference) findPreference("snapSpacing");
        final LengthPreference pageMargins = (LengthPreference) findPreference("pageMargins");
        // A unit change is forwarded to both length preferences so their displayed values use the
        // new layout mode.
        initListPreference("units", new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue != null) {
                    snapSpacing.onUnitChanged(Project.LayoutMode.fromKey(newValue.toString(), false), false);
                    pageMargins.onUnitChanged(Project.LayoutMode.fromKey(newValue.toString(), false), false);
                }
                return true;
            }
        });
        pageMargins.setAbbreviated(true);
        LengthPreference.LengthListener lengthListener = new LengthPreference.LengthListener() {
            // A wrapper with no delegate, so calling it only rewrites the units preference summary
            // to the entry of the units picked in a length editor.
            OnPreferenceChangeListener wrapped = wrapChangeListener(null);
            ListPreference unitsPreference = (ListPreference) findPreference("units");

            @Override
            public void onUnitsSelected(Project.LayoutMode units, LengthPreference lengthPreference) {
                wrapped.onPreferenceChange(unitsPreference, units.key);
            }
            
            @Override
            public void onEditorCreated(CalculatorKeypad editor) {
                // Remembered so measurements received over Bluetooth can be typed into this
                // editor.
                planView = editor;
            }
        };
        snapSpacing.setEditorListener(lengthListener);
        pageMargins.setEditorListener(lengthListener);
        
        initPreference("imageSize");
        initPreference("fontsize");
        initPreference("labelfontsize");
        
        final EditTextPreference email = (EditTextPreference) findPreference("syncEmail");
        email.setSummary(email.getText());
        email.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean ok = true;
                // Null, blank, or anything containing '@' is accepted; e.g. "name" is refused with
                // a toast, and the false return keeps the previous value, while an empty value is
                // accepted.
                if (newValue == null || newValue.toString().trim().length() <= 0 || newValue.toString().indexOf('@') >= 0) {
                    // Compared with the stored account before it is replaced.
                    SyncService.requestSync(SettingsActivity.this, true, newValue == null ? null : newValue.toString());
                    email.setSummary(newValue == null ? null : newValue.toString());
                } else {
                    ok = false;
                    showToast(R.string.settings_sync_email_error);
                }
                return ok;
            }
        });

        final EditTextPreference pass = (EditTextPreference) findPreference("syncPass");
        // The summary only says whether a password is set and never shows the password itself.
        pass.setSummary(syncPassSummary(pass.getText()));
        pass.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any password change is accepted and passed on, including an empty one.
                SyncService.requestSync(SettingsActivity.this, false, newValue == null ? null : newValue.toString());
                pass.setSummary(syncPassSummary(newValue == null ? null : newValue.toString()));
                return true;
            }
        });

        final CheckBoxPreference keyboard = (CheckBoxPreference) findPreference("keyboardInput");
        keyboard.setSummary(keyboard.isChecked() ? R.string.settings_keyboardInput_key : R.string.settings_keyboardInput_scroll);
        keyboard.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // CheckBoxPreference supplies the new state as a Boolean, so the summary follows
                // the value about to be stored.
                keyboard.setSummary(((Boolean) newValue) ? R.string.settings_keyboardInput_key : R.string.settings_keyboardInput_scroll);
                return true;
            }
        });

        final CheckBoxPreference doorDimAll = (CheckBoxPreference) findPreference("doorDimAll");
        doorDimAll.setSummary(doorDimAll.isChecked() ? R.string.settings_dimensions_door_ref_summary_on : 
                R.string.settings_dimensions_door_ref_summary_off);
        doorDimAll.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                doorDimAll.setSummary(((Boolean) newValue) ? R.string.settings_dimensions_door_ref_summary_on : 
                    R.string.settings_dimensions_door_ref_summary_off);
                return true;
            }
        });

        initListPreference("gridType", new OnPreferenceChangeListener() {
            final LengthPreference gridSizePreference = (LengthPreference) findPreference("gridSize");
            final CheckBoxPreference gridExportPreference = (CheckBoxPreference) findPreference("gridExport");
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the value "0" disables the grid size and grid export preferences; any other
                // value, including null, enables them.
                boolean enabled = !"0".equals(newValue);
                gridSizePreference.setEnabled(enabled);
                gridExportPreference.setEnabled(enabled);
                return true;
            }
        });

        initPreference("pdfPageOrientation");
        initPreference("pdfPageSize");
        
        final LengthPreference scale = (LengthPreference) findPreference("scale");
        final MultiSelectListPreference scales = (MultiSelectListPreference) findPreference("scales");
        // The scale is edited as a plain number and shown as a ratio; e.g. 50 is displayed as "1 :
        // 50" and 12.5 as "1 : 12.5", with at most five decimals.
        scale.onUnitChanged(Project.LayoutMode.RAW, false);
        scale.setFormat(new LengthPreference.DefaultBehavior() {
            DecimalFormat format = new DecimalFormat("'1 : '#.#####");
            @Override
            public String format(double value, Project.LayoutMode units, Context ctx) {
                return format.format(value);
            }
        });
        initListPreference("pageScaling", new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Exactly one of the two is enabled for "fixed" or "auto"; any other value
                // disables both.
                scale.setEnabled("fixed".equals(newValue));
                scales.setEnabled("auto".equals(newValue));
                return true;
            }
        });
        
        // Sound of the Bluetooth meter notifications (see BluetoothUtils.playNotificationRingtone)
        final Preference ringtone = findPreference("bluetoothNotificationRingtone");
        if (ringtone != null) {
            // The summary shows the ringtone's title, or nothing when the stored URI is empty.
            OnPreferenceChangeListener ringtoneSummary = new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Ringtone r = getRingtone(newValue == null ? null : newValue.toString(), SettingsActivity.this);
                    preference.setSummary(r == null ? null : r.getTitle(SettingsActivity.this));
                    return true;
                }
            };
            ringtone.setOnPreferenceChangeListener(ringtoneSummary);
            // Run once by hand to fill the summary at start, using the stored URI or, when none is
            // stored, the system default notification sound.
            ringtoneSummary.onPreferenceChange(ringtone, PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("bluetoothNotificationRingtone", android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
        }

        // Ads
        if (EulaActivity.isEulaSatisfied(PreferenceManager.getDefaultSharedPreferences(this), this)
                && PurchaseManager.getInstance(PrefsStore.getInstance(this)).isFreeTier()) {
            // The ad listener asks for a retry delay of 1000 and does nothing when an ad loads.
            adView = new BannerAdManager(this, R.id.adList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 150, new BannerAdManager.AdListener() {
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

    /** The ringtone a ringtone preference stores as its URI; null for silent ("") or none. */
    public static Ringtone getRingtone(String path, Context context) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return RingtoneManager.getRingtone(context, Uri.parse(path));
    }

    private void initPreference(String key) {
        initListPreference(key, null /* No wrapping listener */);
    }

    private void initListPreference(String key, OnPreferenceChangeListener listener) {
        // The key must name a ListPreference in the loaded XML, or the cast fails.
        ListPreference pref = (ListPreference) findPreference(key);
        OnPreferenceChangeListener wrap = wrapChangeListener(listener);
        pref.setOnPreferenceChangeListener(wrap);
        wrap.onPreferenceChange(pref, pref.getValue());
    }
    
    private static OnPreferenceChangeListener wrapChangeListener(final OnPreferenceChangeListener delegate) {
        return new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference pref = (ListPreference) preference;
                // A value with no matching entry, such as a null initial value, yields index -1
                // and clears the summary.
                int index = pref.findIndexOfValue((String) newValue);
                // ListPreference treats its summary as a format string, so a literal % in the
                // entry label is doubled to show as one.
                pref.setSummary(index < 0 ? null : pref.getEntries()[index].toString().replace("%", "%%"));
                // Without a delegate the change is always accepted; otherwise the delegate's
                // result decides whether it is stored.
                return delegate == null || delegate.onPreferenceChange(preference, newValue);
            }
        };
    }
    
    private static int syncPassSummary(String pass) {
        return pass == null || pass.length() == 0 ? R.string.settings_sync_pass_undefined : R.string.settings_sync_pass_defined;
    }
    
    private void showToast(int id) {
        Toast.makeText(SettingsActivity.this, id, Toast.LENGTH_LONG).show();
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
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up/Home closes the activity, yet true is returned for every item, so each selection
        // counts as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ads pause with the activity, and Bluetooth values stop arriving until onResume registers
        // the receiver again.
        if (adView != null) {
            adView.pause();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(valueReceiver);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));
        }
        // Registered only between onResume and onPause, using the filter BluetoothService
        // publishes.
        LocalBroadcastManager.getInstance(this).registerReceiver(valueReceiver, BluetoothService.broadcastFilter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    
    private BroadcastReceiver valueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Values are ignored until a length editor has been created.
            if (intent != null && planView != null) {
                // A missing extra defaults to -1, so it is dropped along with any zero or negative
                // value.
                double value = intent.getDoubleExtra("value", -1.0);
                if (value > 0) {
                    planView.setValue(value, false);
                    // A value that arrives while Bluetooth is on also records a connection through
                    // BluetoothPermissions.
                    if (BluetoothUtils.isBluetoothEnabled())
                        BluetoothPermissions.markConnected(SettingsActivity.this);
                }
            }
        }
    };
}
