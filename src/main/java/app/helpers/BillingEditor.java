package app.helpers;

/**
 * Pending changes to a {@link app.math.PurchaseManager.BillingStore}; they are kept only after
 * {@link #apply()}.
 */
public interface BillingEditor {

    void putString(String key, String value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void remove(String key);

    void apply();
}
