/*
 * A checked exception with only a message, which Exception stores.
 */
package errors;

public class TransitionException extends Exception {
	public TransitionException(String message) {
		super(message);
	}
}
