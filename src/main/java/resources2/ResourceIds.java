/*
 * Holds three fixed integer resource ids, set once in a static initializer and read as constants.
 */
package resources2;

public abstract class ResourceIds {
    public static final int primaryResId;
    public static final int secondaryResId;
    public static final int tertiaryResId;

    static {
        primaryResId = 2130968629;
        secondaryResId = 2130969193;
        tertiaryResId = 2130969416;
    }
}
