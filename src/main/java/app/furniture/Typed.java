/*
 * Lets code read a furniture's type number without knowing its class.
 */
package app.furniture;

public interface Typed {
    int getType();
}
