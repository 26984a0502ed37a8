/*
 * A checked exception that keeps nothing but the message given.
 */
package errors;

public class UndefinedEventException extends Exception {
	public UndefinedEventException(String message) {
		super(message);
	}
}
