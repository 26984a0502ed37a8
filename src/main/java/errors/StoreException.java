/*
 * A checked exception holding just its message, passed to Exception's constructor.
 */
package errors;

public class StoreException extends Exception {
	public StoreException(String message) {
		super(message);
	}
}
