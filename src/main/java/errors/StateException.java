/*
 * A checked exception that carries only a message, handed to Exception.
 */
package errors;

public class StateException extends Exception {
	public StateException(String message) {
		super(message);
	}
}
