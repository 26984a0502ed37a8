/*
 * Holds two compile-time int constants, inlined where they are referenced.
 */
package app.ids;

public abstract class DimenIds {
    public static final int DIMEN_ONE_ID = 2131361831;
    public static final int DIMEN_TWO_ID = 2131361843;
}
