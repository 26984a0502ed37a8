/*
 * Holds one fixed integer identifier as a constant for use by other code.
 */
package app.resids;

public abstract class StyleIds {
    public static final int styleId = 2130969493;
}
