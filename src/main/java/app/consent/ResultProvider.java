/*
 * A single-method source whose execute produces a ConsentCallback.
 */
package app.consent;

public interface ResultProvider {
    ConsentCallback execute();
}
