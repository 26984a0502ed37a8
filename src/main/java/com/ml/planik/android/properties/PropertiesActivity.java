package com.ml.planik.android.properties;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ml.planik.android.AdBanner;
import com.ml.planik.android.AppInfo;
import com.ml.planik.android.BaseActivity;
import com.ml.planik.android.DatePreference;
import com.ml.planik.android.LengthPreference;
import com.ml.planik.android.activity.plan.LengthEditor;
import com.ml.planik.android.activity.plan.PlanIntentHelper;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothPermissions;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothService;
import com.ml.planik.BillingState;
import com.ml.planik.model.PlanManager;
import com.ml.planik.model.property.Property;
import com.ml.planik.model.property.PropertiesView;
import com.ml.planik.model.property.PropertyController;
import com.ml.planik.model.property.ValueConstraint;
import com.ml.planik.util.ClipboardHolder;
import com.ml.planik.view.ViewFlags;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.planmieszkania.android.R;

/**
 * Shows one preference per property from the "props" extra and reads the values back. The
 * controller decides the menu, the back action and the result.
 */
public class PropertiesActivity extends BaseActivity implements LengthPreference.LengthListener, PropertiesView {

    /**
     * Built from the "type" and "id" extras. id is -1 when the extra is missing.
     */
    public final static class PropertyTarget {
        public final String type;
        public final int id;

        private PropertyTarget(Intent intent) {
            type = intent.getStringExtra("type");
            id = intent.getIntExtra("id", -1);
        }
    }
    private PropertyController controller;
    private List<? extends Property> properties;
    private AdBanner adBanner;
    private LengthEditor plan;
    private List<PropertiesView.MenuEntry> menuItems;
    private List<LengthPreference> lengthPreferences = new ArrayList<LengthPreference>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar().a(true);

        Intent intent = getIntent();
        ArrayList<? extends Property> props = intent.getParcelableArrayListExtra("props");
        PropertyController.ControllerFactory factory = PropertyController.ControllerFactory.forType(intent.getIntExtra("controller", 0));
        controller = factory.create(props, intent.getIntExtra("title", 0));
        controller.attach(this);

        if (BillingState.from(AppInfo.get(this)).showsAds()) {
            adBanner = new AdBanner(150, this, R.id.adList, "ca-app-pub-0000000000000000/0000000000", new AdBanner.AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public int getRetryDelay() {
                    return 1000;
                }
            });
        }
    }

    @Override
    public void setProperties(final List<? extends Property> props) {
        // The same list is kept for readProperties(), which writes the edited values back into
        // these objects.
        properties = props;
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        // readValue() and setOptions() find each preference by p.key, so keys must be unique
        // within the list.
        for (final Property p: props) {
            Preference pref;
            switch (p.type) {
                case TEXT: {
                    final EditTextPreference editTextPref = new EditTextPreference(this);
                    pref = editTextPref;
                    pref.setKey(p.key);
                    // Not persistent: values stay in the preference objects and reach the caller
                    // only through readProperties().
                    pref.setPersistent(false);
                    pref.setTitle(p.title);
                    editTextPref.setDialogTitle(p.title);
                    editTextPref.setText((String) p.value);
                    editTextPref.setSummary((String) p.value);
                    editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            ValueConstraint.ConstraintResult result = p.constraint.validate(value);
                            if (result.valid) {
                                editTextPref.setSummary(result.value == null ? "" : result.value.toString());
                            }
                            // Returning false rejects the edit, so the old text and summary stay.
                            return result.valid;
                        }
                    });
                }
                break;
                case BOOL: {
                    CheckBoxPreference pref2 = new CheckBoxPreference(this);
                    pref = pref2;
                    pref.setPersistent(false);
                    pref.setKey(p.key);
                    pref.setTitle(p.title);
                    pref2.setChecked((Boolean) p.value);
                }
                break;
                case SELECT_ONE: {
                    ListPreference pref2 = new ListPreference(this);
                    pref = pref2;
                    pref.setPersistent(false);
                    pref.setKey(p.key);
                    pref.setTitle(p.title);
                    pref2.setDialogTitle(p.title);
                    pref2.setValue(String.valueOf(p.value));
                    ((OptionBinders.ListBinder)p.constraint.getOptions()).bind(pref2);
                }
                break;
                // Only LENGTH preferences go into lengthPreferences and follow unit changes.
                // NUMBER, PERCENT and ANGLE are fixed to RAW units.
                case LENGTH:
                    LengthPreference pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.key);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.title);
                    pref2.setValue((Double) p.value);
                    pref2.setValueConstraint(p.constraint);
                    pref2.setEditorListener(this);
                    lengthPreferences.add(pref2);
                break;
                case NUMBER:
                    pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.key);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.title);
                    pref2.setValue((Double) p.value);
                    pref2.setValueConstraint(p.constraint);
                    pref2.setEditorListener(this);
                    pref2.onUnitsChanged(PlanManager.Unit.RAW, false);
                    break;
                case PERCENT:
                    pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.key);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.title);
                    pref2.setValue((Double) p.value);
                    pref2.setValueConstraint(p.constraint);
                    pref2.setEditorListener(this);
                    pref2.onUnitsChanged(PlanManager.Unit.RAW, false);
                    pref2.setFormat(new LengthPreference.DefaultLengthFormat() {
                        // 12.5 shows as "12.5%" and 50 as "50%".
                        DecimalFormat format = new DecimalFormat("#.##'%'");

                        @Override
                        public String formatValue(double value, PlanManager.Unit unit, Context context) {
                            return format.format(value);
                        }

                        @Override
                        public boolean allowsFraction() {
                            return true;
                        }
                    });
                    break;
                case ANGLE:
                    pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.key);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.title);
                    pref2.setValue((Double) p.value);
                    pref2.setValueConstraint(p.constraint);
                    pref2.setEditorListener(this);
                    pref2.onUnitsChanged(PlanManager.Unit.RAW, false);
                    pref2.setFormat(new LengthPreference.DefaultLengthFormat() {
                        // 90 shows as "90°" and 12.5 as "12.5°".
                        DecimalFormat format = new DecimalFormat("#.##'\u00B0'");

                        @Override
                        public String formatValue(double value, PlanManager.Unit unit, Context context) {
                            return format.format(value);
                        }

                        @Override
                        public boolean allowsFraction() {
                            return true;
                        }
                    });
                    break;
                case DATE:
                    DatePreference datePreference = new DatePreference(this);
                    pref = datePreference;
                    pref.setPersistent(false);
                    pref.setKey(p.key);
                    pref.setTitle(p.title);
                    datePreference.setDate((Long) p.value);
                    break;
                case TABLE:
                    TablePreference tablePreference = new TablePreference(this);
                    pref = tablePreference;
                    pref.setPersistent(false);
                    // A table has no title. Its content comes from the constraint's options, and
                    // readValue() returns null for it.
                    pref.setKey(p.key);
                    ((OptionBinders.TableBinder)p.constraint.getOptions()).bind(tablePreference);
                    break;
                default:
                    // Other types get no preference, and readValue() throws IllegalStateException
                    // for them.
                    continue;
            }
            root.addPreference(pref);
        }
        setPreferenceScreen(root);
    }

    @Override
    public void setOptions(String key, ValueConstraint constraint) {
        // key must name a SELECT_ONE preference, and the constraint's options must be a
        // ListBinder.
        ListPreference pref2 = (ListPreference) findPreference(key);
        ((OptionBinders.ListBinder)constraint.getOptions()).bind(pref2);
    }

    @Override
    public void setMenuEntries(List<PropertiesView.MenuEntry> items) {
        this.menuItems = items;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until setMenuEntries() has run, returning false keeps the menu hidden.
        if (menuItems != null) {
            menu.clear();
            int entryId = 0;
            for (PropertiesView.MenuEntry e: menuItems) {
                // The item id is the index into menuItems, and group Menu.FIRST marks controller
                // entries; onOptionsItemSelected() relies on both. The third entry gets id 2.
                MenuItem item = menu.add(Menu.FIRST, entryId, entryId, e.title).setIcon(e.icon);
                // setShowAsActionFlags() exists from API 14 and setShowAsAction() from API 11.
                // Older systems get no action flags.
                if (Build.VERSION.SDK_INT >= 14) {
                    item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else if (Build.VERSION.SDK_INT >= 11) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                }
                entryId++;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the controller instead of finishing the activity directly.
        controller.onBack(this);
    }

    @Override
    public void finishWith(List<? extends Property> props) {
        ArrayList<PropertyParcel> parcels = new ArrayList<PropertyParcel>(props.size());
        for (Property p: props) {
            // Properties that are not parcelable are wrapped, so the list fits in an intent extra.
            parcels.add(p instanceof PropertyParcel ? (PropertyParcel) p : new PropertyParcel(p));
        }
        Intent data = new Intent().putParcelableArrayListExtra("props", parcels);
        // Plan info, type and id are echoed back so the caller's parseResult() can match the
        // result. A missing id returns as 0, not -1.
        PlanIntentHelper.fromIntent(getIntent(), null).writeTo(data);
        data.putExtra("type", getIntent().getStringExtra("type"));
        data.putExtra("id", getIntent().getIntExtra("id", 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private Object readValue(Property p) {
        Object value;
        switch (p.type) {
            default:
                throw new IllegalStateException();
            case BOOL:
                value = ((CheckBoxPreference) findPreference(p.key)).isChecked();
                break;
            case SELECT_ONE:
                ListPreference listPref = (ListPreference) findPreference(p.key);
                try {
                    // List values are held as strings. Numeric ones return as Integer, so "3"
                    // becomes 3, while "abc" stays a string.
                    value = Integer.valueOf(listPref.getValue());
                } catch (NumberFormatException e) {
                    value = listPref.getValue();
                }
                break;
            case LENGTH:
            case NUMBER:
            case PERCENT:
            case ANGLE:
                LengthPreference lengthPref = (LengthPreference) findPreference(p.key);
                value = lengthPref.getValue(false);
                break;
            case DATE:
                DatePreference dateRef = (DatePreference) findPreference(p.key);
                value = dateRef.getDate();
                break;
            case TEXT:
                EditTextPreference editPref = (EditTextPreference) findPreference(p.key);
                value = editPref.getText();
                break;
            case TABLE:
                // no need to fill
                value = null;
                break;
        }
        return value;
    }

    @Override
    public void setPropertyEnabled(String key, boolean enabled) {
        findPreference(key).setEnabled(enabled);
    }

    @Override
    public List<? extends Property> readProperties() {
        for (Property p: properties) {
            // Overwrites the values inside the original list, which is also the one returned.
            p.value = readValue(p);
        }
        return properties;
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == Menu.FIRST) {
            controller.onAction(menuItems.get(item.getItemId()).action, this);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    controller.onBack(this);
                break;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null) adBanner.pause();
        // Paired with the registration in onResume(), so Bluetooth broadcasts are received only
        // while the activity is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(valueReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClipboardHolder.attach(this);
        if (adBanner != null) adBanner.resume();
        LocalBroadcastManager.getInstance(this).registerReceiver(valueReceiver, BluetoothService.broadcastFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) adBanner.destroy();
    }

    private BroadcastReceiver valueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // plan is set by onEditorCreated(). Readings that arrive before an editor exists are
            // dropped.
            if (intent == null || plan == null) {
                return;
            }
            double value = intent.getDoubleExtra("value", -1);
            // Only positive readings apply. The connected broadcast has no "value" extra, so it
            // reads as -1 and is ignored.
            if (value > 0) {
                plan.setValue(value);
                if (ViewFlags.syncEnabled) {
                    BluetoothPermissions.markConnected(PropertiesActivity.this);
                }
            }
        }
    };

    @Override
    public void onUnitsSelected(final PlanManager.Unit unit, LengthPreference source) {
        for (LengthPreference pref: lengthPreferences) {
            // The source already shows the new unit. The others follow so every length field uses
            // the same unit.
            if (pref != source) {
                pref.onUnitsChanged(unit, false);
            }
        }
    }

    @Override
    public void setUnits(PlanManager.Unit unit) {
        for (LengthPreference pref: lengthPreferences) {
            pref.onUnitsChanged(unit, false);
        }
    }

    @Override
    public void onEditorCreated(LengthEditor editor) {
        this.plan = editor;
    }

    /**
     * Stores plan properties in an intent as extras.
     */
    public static void putExtras(Intent intent, PlanIntentHelper info, String type, int id, int titleId,
            int controllerId) {
        info.writeTo(intent);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("title", titleId);
        intent.putExtra("controller", controllerId);
    }

    public static PropertyTarget parseResult(Intent data, PlanIntentHelper me) {
        PlanIntentHelper them = PlanIntentHelper.fromIntent(data, null);
        // A result is accepted only if it was produced for the same plan key. Otherwise null is
        // returned.
        if (them.getKey().equals(me.getKey())) {
            return new PropertyTarget(data);
        }
        return null;
    }
}
