package app.helpers;

import android.content.SharedPreferences;

/**
 * Preferences utils
 */
public abstract class PrefUtils {

    /** 
     * @return true if interval elapsed since last true, or false otherwise
     * @param prefs preferences
     * @param name preference key
     * @param hours hours interval between true returns
     * @param firstRunHours hours interval for first return
     */
    public static boolean shouldShow(final SharedPreferences prefs, final String name, final int hours, final int firstRunHours) {
        final long now = System.currentTimeMillis();
        final long lastTime = prefs.getLong(name, 0);
        boolean fixFirstRun = false;

        final long timeDelta = (now - lastTime);
        // Inside the interval since the stored time, nothing is stored and false is returned.
        if (timeDelta > 0 && timeDelta < (hours * 3600000L)) {
            return false;
        }

        // A missing key reads as 0; with firstRunHours > 0 the first call returns false and
        // back-dates the stored time.
        if (lastTime == 0 && firstRunHours > 0) {
            fixFirstRun = true;
        }

        // E.g. hours 24, firstRunHours 2: stores now minus 22 h, so a call 2 h later sees a 24 h
        // gap and returns true.
        long nextTime = fixFirstRun ? (now + (firstRunHours - hours) * 3600000L) : now;

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, nextTime);
        editor.apply();

        return !fixFirstRun;
    }

    /** @return safe get float - when value is stored as a string it will parse it */
    public static float getFloatSafe(SharedPreferences prefs, String key, float defValue) {
        try {
            return prefs.getFloat(key, defValue);
        }catch (ClassCastException ex) {
            try {
                return Float.parseFloat(prefs.getString(key, String.valueOf(defValue)));
            } catch (NumberFormatException ex2) {
                // An unparsable string gives 0, not defValue.
                return 0;
            }
        }
    }
}
