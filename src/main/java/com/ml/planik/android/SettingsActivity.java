package com.ml.planik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.ml.planik.BillingState;
import com.ml.planik.android.activity.plan.LengthEditor;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothPermissions;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothService;
import com.ml.planik.model.Plan.Unit;
import com.ml.planik.view.ViewFlags;

import java.text.DecimalFormat;

import pl.planmieszkania.android.R;

/**
 * Keeps list summaries in step with their values, enables dependent preferences, and passes
 * Bluetooth length readings to the open length editor.
 */
public class SettingsActivity extends BaseActivity {
    
    private AdBanner adView;
    private LengthEditor planView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.preferences);
        getSupportActionBar().a(true);

        initPreference("input");
        final LengthPreference snapSpacing = (LengthPreference) findPreference("snapSpacing");
        final LengthPreference pageMargins = (LengthPreference) findPreference("pageMargins");
        initListPreference("units", new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue != null) {
                    // Both length preferences follow a change of units; a null value leaves them
                    // as they are.
                    snapSpacing.onUnitsChanged(Unit.fromKey(newValue.toString()), false);
                    pageMargins.onUnitsChanged(Unit.fromKey(newValue.toString()), false);
                }
                return true;
            }
        });
        pageMargins.setAbbreviated(true);
        LengthPreference.LengthListener lengthListener = new LengthPreference.LengthListener() {
            // With no delegate this only refreshes the units summary; it does not store the chosen
            // unit.
            OnPreferenceChangeListener wrapped = wrapChangeListener(null);
            ListPreference unitsPreference = (ListPreference) findPreference("units");

            @Override
            public void onUnitsSelected(Unit units, LengthPreference lengthPreference) {
                wrapped.onPreferenceChange(unitsPreference, units.key);
            }
            
            @Override
            public void onEditorCreated(LengthEditor editor) {
                // The most recently created editor receives the Bluetooth readings in
                // valueReceiver.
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
                // Accepts null, blank, or any text containing '@', so clearing is allowed.
                // Anything else is rejected with a toast and is not stored.
                if (newValue == null || newValue.toString().trim().length() <= 0 || newValue.toString().indexOf('@') >= 0) {
                    email.setSummary(newValue == null ? null : newValue.toString());
                } else {
                    ok = false;
                    showToast(R.string.settings_sync_email_error);
                }
                return ok;
            }
        });

        final EditTextPreference pass = (EditTextPreference) findPreference("syncPass");
        // The summary only says whether a password is set, never the password itself.
        pass.setSummary(syncPassSummary(pass.getText()));
        pass.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                pass.setSummary(syncPassSummary(newValue == null ? null : newValue.toString()));
                return true;
            }
        });

        final CheckBoxPreference keyboard = (CheckBoxPreference) findPreference("keyboardInput");
        keyboard.setSummary(keyboard.isChecked() ? R.string.settings_keyboardInput_key : R.string.settings_keyboardInput_scroll);
        keyboard.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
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
                // Grid type "0" disables grid size and grid export; any other value enables both.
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
        // Scale is a plain ratio, so its value 50 shows as "1 : 50" and 2.5 shows as "1 : 2.5",
        // with up to five decimals.
        scale.onUnitsChanged(Unit.RAW, false);
        scale.setFormat(new LengthPreference.DefaultLengthFormat() {
            DecimalFormat format = new DecimalFormat("'1 : '#.#####");
            @Override
            public String formatValue(double value, Unit units, Context ctx) {
                return format.format(value);
            }
        });
        initListPreference("pageScaling", new OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // "fixed" enables only scale and "auto" enables only scales; any other mode
                // disables both.
                scale.setEnabled("fixed".equals(newValue));
                scales.setEnabled("auto".equals(newValue));
                return true;
            }
        });
        
        // Ads
        if (EulaActivity.isEulaSatisfied(PreferenceManager.getDefaultSharedPreferences(this), this)
                && BillingState.forStore(PreferenceStore.from(this)).isPremium()) {
            // The banner exists only when both checks pass; otherwise adView stays null, which is
            // why the lifecycle methods check for it.
            adView = new AdBanner(150, this, R.id.adList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdBanner.AdListener() {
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

    private void initPreference(String key) {
        // The key must name a ListPreference, or the cast in initListPreference fails.
        initListPreference(key, null /* No wrapping listener */);
    }

    private void initListPreference(String key, OnPreferenceChangeListener listener) {
        ListPreference pref = (ListPreference) findPreference(key);
        OnPreferenceChangeListener wrap = wrapChangeListener(listener);
        pref.setOnPreferenceChangeListener(wrap);
        // Runs once with the stored value, so summaries and enabled states are correct before the
        // user changes anything.
        wrap.onPreferenceChange(pref, pref.getValue());
    }
    
    private static OnPreferenceChangeListener wrapChangeListener(final OnPreferenceChangeListener delegate) {
        return new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference pref = (ListPreference) preference;
                int index = pref.findIndexOfValue((String) newValue);
                // A literal % is doubled because ListPreference formats its summary as a format
                // string. An unknown value clears the summary.
                pref.setSummary(index < 0 ? null : pref.getEntries()[index].toString().replace("%", "%%"));
                // The summary changes even when the delegate rejects the new value.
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
        com.google.android.gms.a.e.a((Context) this).a(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.a.e.a((Context) this).c(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
        }
        // Every item is reported as handled, not just Home.
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // The receiver is registered only while the activity is resumed; this matches the
        // registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(valueReceiver);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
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
            // planView stays null until a length editor has been created.
            if (intent != null && planView != null) {
                // A missing extra gives -1, so it is ignored along with any non-positive reading.
                double value = intent.getDoubleExtra("value", -1.0);
                if (value > 0) {
                    planView.setValue(value);
                    if (ViewFlags.bluetoothEnabled)
                        BluetoothPermissions.requestPermissions(SettingsActivity.this);
                }
            }
        }
    };
}
