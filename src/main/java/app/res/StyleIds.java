/*
 * Holds one compile-time int constant, inlined wherever it is referenced.
 */
package app.res;

public abstract class StyleIds {
    public static final int APP_STYLE_ID = 2131952775;
}
