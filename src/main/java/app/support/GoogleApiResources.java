/*
 * Holds one theme resource ID, assigned in a static initializer.
 */
package app.support;

public abstract class GoogleApiResources {
    public static final int themeResId;

    static {
        themeResId = 2131886733;
    }
}
