/*
 * A compile-time constant is inlined into code that reads it, so changing it needs those callers
 * recompiled.
 */
package resources;

public abstract class StringIds {

    public static final int id = 2131886996;

}
