/*
 * Edits the properties of one plan object as a screen of preferences: the intent brings the
 * properties as parcels and a code that picks the controller, and the controller is handed this
 * activity as its Page. setFields() builds one preference per widget, keyed by the widget's title
 * and never persisted, and getFields() reads the values back into the same widgets. submit()
 * returns them, with the host info, type and id of the starting intent, as the activity result,
 * which parseResult() then matches against its caller. While resumed it also takes Bluetooth
 * readings from BluetoothService and passes them to the keypad editor last reported by
 * onEditorCreated().
 */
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ml.planik.android.BannerAdManager;
import com.ml.planik.android.ColorPreference;
import com.ml.planik.android.DatePreference;
import com.ml.planik.android.LengthPreference;
import com.ml.planik.android.RoomNameEditPreference;
import com.ml.planik.android.activity.plan.CalculatorKeypad;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothPermissions;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothService;
import com.ml.planik.android.activity.plan.bluetooth.BluetoothUtils;

import app.collision.Project;
import app.drawing.Resources2;
import app.form.Binder2;
import app.form.Formula;
import app.form.Page;
import app.form.Widget;
import app.helpers.PrefsStore;
import app.helpers.ToolbarActivity;
import app.math.PurchaseManager;
import app.project.source.ActivityHost;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.planmieszkania.android.R;

public class PropertiesActivity extends ToolbarActivity implements LengthPreference.LengthListener, Page {

    /**
     * The type and id of the edited object as read from a result intent; id is -1 when the extra
     * is absent.
     */
    public final static class PropertyTarget {
        public final String type;
        public final int id;

        private PropertyTarget(Intent intent) {
            type = intent.getStringExtra("type");
            id = intent.getIntExtra("id", -1);
        }
    }
    private Binder2 controller;
    private List<? extends Widget> properties;
    private BannerAdManager adBanner;
    private CalculatorKeypad plan;
    private List<Page.Entry> menuItems;
    /**
     * Holds only LENGTH preferences, so a unit change reaches them and skips the NUMBER ones.
     */
    private List<LengthPreference> lengthPreferences = new ArrayList<LengthPreference>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Dialogs and texts of the properties (Resources2) belong to this screen while it runs.
        Resources2.initialize(this);

        Intent intent = getIntent();
        ArrayList<PropertyParcel> props = intent.getParcelableArrayListExtra("props");
        PurchaseManager purchaseManager = PurchaseManager.getInstance(PrefsStore.getInstance(this));
        // The controller code defaults to 0 when the intent has none.
        Binder2.PageKind factory = Binder2.PageKind.forCode(intent.getIntExtra("controller", 0), purchaseManager);
        controller = factory.create(props, intent.getIntExtra("title", 0));
        // Formulas that keep several values in step (BoundedStep) read and write them through
        // the controller.
        for (Widget w : props) {
            if (w.formula != null) {
                w.formula.bind(controller);
            }
        }
        // Passes this activity as the controller's Page, through which the controller can set
        // fields, commands and values.
        controller.refresh(this);

        // The banner is made only in the free tier, which is why every use of adBanner below
        // checks for null.
        if (purchaseManager.isFreeTier()) {
            adBanner = new BannerAdManager(this, R.id.adList, "ca-app-pub-0000000000000000/0000000000", 150, new BannerAdManager.AdListener() {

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

    /**
     * Each call builds a new preference screen and replaces the previous one; the keys are widget
     * titles, so findPreference() and findWidget() rely on the titles being distinct.
     */
    @Override
    public void setFields(final List props) {
        properties = props;
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        for (final Widget p: (List<? extends Widget>) props) {
            Preference pref;
            switch (p.field) {
                case GENERAL:
                    // A general setting with a list of options is a list; otherwise text.
                    if (p.formula != null && p.formula.toSettings() instanceof PreferenceFactory.ListPreferenceConfigurer) {
                        pref = createList(p);
                        break;
                    }
                    // no break
                case TEXT: {
                    // its dialog opens with the caret after the text and the keyboard up
                    final EditTextPreference editTextPref = new RoomNameEditPreference(this);
                    pref = editTextPref;
                    pref.setKey(p.title);
                    // Not persistent: values stay in the preference objects and reach the caller
                    // only through getFields().
                    pref.setPersistent(false);
                    pref.setTitle(p.row);
                    editTextPref.setDialogTitle(p.row);
                    editTextPref.setText((String) p.value);
                    editTextPref.setSummary((String) p.value);
                    // The formula checks the typed text; returning false rejects the change so the
                    // old text stays, and on success the summary shows the formula's result value
                    // rather than the raw input.
                    editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object value) {
                            Formula.Result result = p.formula.apply(value);
                            if (result.success) {
                                editTextPref.setSummary(result.value == null ? "" : result.value.toString());
                            }
                            return result.success;
                        }
                    });
                }
                break;
                case BOOL: {
                    CheckBoxPreference pref2 = new CheckBoxPreference(this);
                    pref = pref2;
                    pref.setPersistent(false);
                    pref.setKey(p.title);
                    pref.setTitle(p.row);
                    // column is used as the summary's string resource, and 0 means no summary.
                    if (p.column != 0) {
                        pref.setSummary(p.column);
                    }
                    // A BOOL value must be a Boolean; a null would fail when unboxed.
                    pref2.setChecked((Boolean) p.value);
                }
                break;
                case CHOICE:
                case FIELD:
                    pref = createList(p);
                break;
                // Only LENGTH preferences go into lengthPreferences and follow unit changes.
                // NUMBER (also percentages and angles, formatted by their formula) is fixed to
                // RAW units.
                case LENGTH:
                    LengthPreference pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.title);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.row);
                    pref2.setLength((Double) p.value);
                    pref2.setValueConstraint(p.formula);
                    pref2.setEditorListener(this);
                    lengthPreferences.add(pref2);
                break;
                case NUMBER:
                    pref2 = new LengthPreference(this);
                    pref = pref2;
                    pref2.setDialogLayoutResource(R.layout.keyboard_dialog);
                    pref2.setKey(p.title);
                    pref2.setPersistent(false);
                    pref2.setTitle(p.row);
                    // Any Number is accepted and shown as a double, so an Integer 5 becomes 5.0.
                    pref2.setLength(((Number) p.value).doubleValue());
                    pref2.setValueConstraint(p.formula);
                    pref2.setEditorListener(this);
                    // Fixed to RAW once here; since the preference is not in lengthPreferences,
                    // later unit changes leave it as it is.
                    pref2.onUnitChanged(Project.LayoutMode.RAW, false);
                    break;
                case COLOR:
                    ColorPreference colorPreference = new ColorPreference(this);
                    pref = colorPreference;
                    pref.setPersistent(false);
                    pref.setKey(p.title);
                    pref.setTitle(p.row);
                    // A missing color is shown as -1.
                    colorPreference.setColor(p.value == null ? -1 : (Integer) p.value);
                    break;
                case DATE:
                    DatePreference datePreference = new DatePreference(this);
                    pref = datePreference;
                    pref.setPersistent(false);
                    pref.setKey(p.title);
                    pref.setTitle(p.row);
                    datePreference.setDate((Long) p.value);
                    break;
                case TABLE:
                    TablePreference tablePreference = new TablePreference(this);
                    pref = tablePreference;
                    pref.setPersistent(false);
                    // A table has no title. Its content comes from the formula's settings, and
                    // readValue() returns null for it.
                    pref.setKey(p.title);
                    ((PreferenceFactory.TableBinder)p.formula.toSettings()).bind(tablePreference);
                    break;
                default:
                    // A widget of any other field gets no preference and is left off the screen;
                    // readValue() throws for such a field, so getFields() needs every widget to be
                    // one of the handled fields.
                    continue;
            }
            root.addPreference(pref);
        }
        setPreferenceScreen(root);
    }

    /** A list preference (CHOICE, FIELD, GENERAL), its entries given by the formula. */
    private ListPreference createList(Widget p) {
        ListPreference pref2 = new ListPreference(this);
        pref2.setPersistent(false);
        pref2.setKey(p.title);
        pref2.setTitle(p.row);
        pref2.setDialogTitle(p.row);
        // The value is stored as its string, so an Integer 3 is read back by readValue() as "3"
        // and a null as "null".
        pref2.setValue(String.valueOf(p.value));
        ((PreferenceFactory.ListPreferenceConfigurer)p.formula.toSettings()).configure(pref2);
        return pref2;
    }

    @Override
    public void setFormula(String key, Formula constraint) {
        // key must name a list preference, and the formula's settings must be a
        // ListPreferenceConfigurer.
        ListPreference pref2 = (ListPreference) findPreference(key);
        ((PreferenceFactory.ListPreferenceConfigurer)constraint.toSettings()).configure(pref2);
    }

    /**
     * Stores the commands and invalidates the menu so that onCreateOptionsMenu() builds it again
     * from them.
     */
    @Override
    public void setCommands(List items) {
        this.menuItems = items;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuItems != null) {
            menu.clear();
            // Each item's id is its index in menuItems, and onOptionsItemSelected() uses that
            // index to find the entry; group Menu.FIRST keeps these items apart from the home
            // button.
            int entryId = 0;
            for (Page.Entry e: menuItems) {
                // An entry's start gives the title and its end the icon.
                MenuItem item = menu.add(Menu.FIRST, entryId, entryId, e.start).setIcon(e.end);
                // From API 14 the flags are set through setShowAsActionFlags(), on API 11 to 13
                // through setShowAsAction(), and on older versions not at all.
                if (Build.VERSION.SDK_INT >= 14) {
                    item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                } else if (Build.VERSION.SDK_INT >= 11) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                }
                entryId++;
            }
            return true;
        }
        // Without commands the menu is not shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here; the controller decides what happens, for example
        // by calling submit().
        controller.onFinish(this);
    }

    @Override
    public void submit(List props) {
        // Widgets that are already parcels are passed on as they are; every other widget is
        // wrapped in a new PropertyParcel.
        ArrayList<PropertyParcel> parcels = new ArrayList<PropertyParcel>(props.size());
        for (Widget p: (List<? extends Widget>) props) {
            parcels.add(p instanceof PropertyParcel ? (PropertyParcel) p : new PropertyParcel(p));
        }
        Intent data = new Intent().putParcelableArrayListExtra("props", parcels);
        // The host info of the starting intent is copied into the result so that parseResult() can
        // tell whether the result belongs to its caller.
        ActivityHost.fromIntent(getIntent(), null).writeToIntent(data);
        data.putExtra("type", getIntent().getStringExtra("type"));
        // The id defaults to 0 here, while PropertyTarget reads a missing id as -1.
        data.putExtra("id", getIntent().getIntExtra("id", 0));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reads the current value from the preference named by p.title, whatever p.value still holds:
     * a Boolean for BOOL, a String for list and text fields, the preference's length for LENGTH
     * and NUMBER, and null for TABLE.
     */
    private Object readValue(Widget p) {
        Object value;
        Preference pref = findPreference(p.title);
        switch (p.field) {
            default:
                throw new IllegalStateException();
            case BOOL:
                value = ((CheckBoxPreference) pref).isChecked();
                break;
            case CHOICE:
            case FIELD:
                // List values are held as strings, e.g. "3".
                value = ((ListPreference) pref).getValue();
                break;
            case LENGTH:
            case NUMBER:
                LengthPreference lengthPref = (LengthPreference) pref;
                value = lengthPref.getLength();
                break;
            case COLOR:
                value = ((ColorPreference) pref).getColor();
                break;
            case DATE:
                DatePreference dateRef = (DatePreference) pref;
                value = dateRef.getDate();
                break;
            case GENERAL:
                // Follows the same choice as setFields(): a GENERAL widget may have become a list
                // or a text preference.
                value = pref instanceof ListPreference ? ((ListPreference) pref).getValue() : ((EditTextPreference) pref).getText();
                break;
            case TEXT:
                EditTextPreference editPref = (EditTextPreference) pref;
                value = editPref.getText();
                break;
            case TABLE:
                // no need to fill
                value = null;
                break;
        }
        return value;
    }

    /** Shows a value (from a formula keeping values in step) in the preference of p. */
    private void writeValue(Widget p, Object value) {
        // The branch is picked by the class of the preference, not by the widget's field, and the
        // value must have the type that branch casts to, for example a Double for a
        // LengthPreference.
        Preference pref = findPreference(p.title);
        if (pref instanceof LengthPreference) {
            ((LengthPreference) pref).setLength((Double) value);
        } else if (pref instanceof CheckBoxPreference) {
            ((CheckBoxPreference) pref).setChecked((Boolean) value);
        } else if (pref instanceof ListPreference) {
            ((ListPreference) pref).setValue(String.valueOf(value));
        } else if (pref instanceof EditTextPreference) {
            ((EditTextPreference) pref).setText((String) value);
            // The summary is set as well, because a text preference shows its value only as the
            // summary.
            pref.setSummary((String) value);
        } else if (pref instanceof ColorPreference) {
            ((ColorPreference) pref).setColor((Integer) value);
        } else if (pref instanceof DatePreference) {
            ((DatePreference) pref).setDate((Long) value);
        }
    }

    /**
     * Scans the widgets in order and returns the first whose title matches; an unknown key throws.
     */
    private Widget findWidget(String key) {
        for (Widget p: properties) {
            if (key.equals(p.title)) {
                return p;
            }
        }
        throw new IllegalArgumentException("No property " + key);
    }

    @Override
    public Object getValue(String key) {
        // Reads the live value from the screen, which may differ from the widget's stored value
        // until getFields() runs.
        return readValue(findWidget(key));
    }

    @Override
    public void setValue(String key, Object value) {
        writeValue(findWidget(key), value);
    }

    @Override
    public void setEnabled(String key, boolean enabled) {
        // The key must name a preference on the current screen; for any other key findPreference()
        // returns no preference to enable.
        findPreference(key).setEnabled(enabled);
    }

    @Override
    public List getFields() {
        // Writes each value back into its widget in place and returns the same list, not a copy.
        for (Widget p: properties) {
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
            controller.onAction(menuItems.get(item.getItemId()).name, this);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    controller.onFinish(this);
                break;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null) adBanner.pause();
        // The receiver is registered only between onResume() and onPause(), so readings that
        // arrive while the screen is paused are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(valueReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resources2 is set to this screen again on every resume, just as in onCreate().
        Resources2.initialize(this);
        if (adBanner != null) adBanner.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));
        LocalBroadcastManager.getInstance(this).registerReceiver(valueReceiver, BluetoothService.broadcastFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) adBanner.destroy();
    }

    /**
     * Both of the service's broadcasts arrive here; one that reports a connection has no "value"
     * extra, so it reads as -1 and is ignored, as is any reading of 0 or less.
     */
    private BroadcastReceiver valueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || plan == null) {
                return;
            }
            double value = intent.getDoubleExtra("value", -1);
            if (value > 0) {
                // Only readings that arrive once an editor has been reported are used; before
                // that, plan is null and the broadcast is dropped.
                plan.setValue(value, false);
                if (BluetoothUtils.isBluetoothEnabled()) {
                    BluetoothPermissions.markConnected(PropertiesActivity.this);
                }
            }
        }
    };

    /**
     * The source has already switched to the new unit, so only the other length preferences are
     * changed.
     */
    @Override
    public void onUnitsSelected(final Project.LayoutMode unit, LengthPreference source) {
        for (LengthPreference pref: lengthPreferences) {
            if (pref != source) {
                pref.onUnitChanged(unit, false);
            }
        }
    }

    /**
     * Applies the unit to every LENGTH preference, the source included.
     */
    @Override
    public void setLayoutMode(Project.LayoutMode unit) {
        for (LengthPreference pref: lengthPreferences) {
            pref.onUnitChanged(unit, false);
        }
    }

    @Override
    public void onEditorCreated(CalculatorKeypad editor) {
        // Each new editor replaces the one before, so Bluetooth readings go to the editor created
        // last.
        this.plan = editor;
    }

    /**
     * Stores plan properties in an intent as extras.
     */
    public static void putExtras(Intent intent, ActivityHost info, String type, int id, int titleId,
            int controllerId) {
        // These keys are the ones that onCreate(), PropertyTarget and submit() read back.
        info.writeToIntent(intent);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("title", titleId);
        intent.putExtra("controller", controllerId);
    }

    /**
     * Returns the target only when the result carries the same host key as me; otherwise it
     * returns null.
     */
    public static PropertyTarget parseResult(Intent data, ActivityHost me) {
        ActivityHost them = ActivityHost.fromIntent(data, null);
        if (them.getKey().equals(me.getKey())) {
            return new PropertyTarget(data);
        }
        return null;
    }
}
