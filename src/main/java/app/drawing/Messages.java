package app.drawing;

import app.tools.PlanController;

/**
 * Text lookup, formatting and localization, keyed by integer action codes.
 */
public interface Messages {
    String[] lookup(int actionCode);

    String format(int actionCode, Object... format_args);

    void register(PlanController controller);

    String localize(String string);
}
