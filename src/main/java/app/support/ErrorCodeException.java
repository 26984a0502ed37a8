/*
 * Checked exception that carries an integer error code and no message.
 */
package app.support;

public final class ErrorCodeException extends Exception {
    public final int errorCode;

    public ErrorCodeException(int errorCode1) {
        errorCode = errorCode1;
    }
}
