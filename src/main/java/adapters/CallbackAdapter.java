/*
 * Abstract base implementing Callback; it adds no members of its own.
 */
package adapters;

import contracts.Callback;

public abstract class CallbackAdapter implements Callback {
}
