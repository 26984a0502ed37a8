package app.prefs;

/**
 * Preference names; only the fields read by the app are declared.
 */
public final class PreferenceKeys {
    /** The user's sync on/off setting (read as "syncAuto" by the project list's auto-sync). */
    public static String syncEnabled = "syncAuto";
}
