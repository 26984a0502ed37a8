/*
 * Adapts SharedPreferences to PurchaseManager's BillingStore interface, so billing code reads and
 * writes through a small get, edit and apply API. One static instance is created lazily by
 * whichever of getInstance or fromPreferences runs first; later calls to either return that
 * instance and ignore their argument. Writes go through a PrefsEditor that forwards each put or
 * remove to a SharedPreferences.Editor and persist only on apply.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.math.PurchaseManager;

public class PrefsStore implements PurchaseManager.BillingStore {
    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PrefsStore getInstance(final Context ctx) {
        if (instance == null) {
            // Uses the default preferences of the given context; the context is not kept.
            instance = new PrefsStore(PreferenceManager.getDefaultSharedPreferences(ctx));
        }
        return instance;
    }

    public static PrefsStore fromPreferences(final SharedPreferences prefs) {
        if (instance == null) {
            // The passed preferences are used only if no instance exists yet.
            instance = new PrefsStore(prefs);
        }
        return instance;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(final String name, final String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    @Override
    public long getLong(final String name, final long defaultValue) {
        return prefs.getLong(name, defaultValue);
    }

    @Override
    public BillingEditor edit() {
        // Each call wraps a new Editor, so changes made through one editor are invisible to others
        // until applied.
        return new PrefsEditor(prefs.edit());
    }

    @Override
    public boolean contains(final String key) {
        return prefs.contains(key);
    }

    private static final class PrefsEditor implements BillingEditor {

        private final SharedPreferences.Editor editor;

        private PrefsEditor(final SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public void putString(final String key, final String value) {
            editor.putString(key, value);
        }

        @Override
        public void putLong(final String key, final long value) {
            editor.putLong(key, value);
        }

        @Override
        public void remove(final String key) {
            editor.remove(key);
        }

        @Override
        public void apply() {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }

        @Override
        public void putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }
    }
}
