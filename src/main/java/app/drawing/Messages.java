package app.drawing;

import app.tools.PlanController;

/**
 * Text lookup, formatting and localization, keyed by integer action codes.
 */
/**
 * The app's texts (Resources2.strings): strings and string arrays by resource id, formatted
 * strings, and texts that name a resource (localize).
 */
public interface Messages {
    String getString(int id);

    String[] lookup(int actionCode);

    String format(int actionCode, Object... format_args);

    void register(PlanController controller);

    String localize(String string);
}
