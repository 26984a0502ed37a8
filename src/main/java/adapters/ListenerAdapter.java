/*
 * Abstract base implementing Listener; it adds no members of its own.
 */
package adapters;

import contracts.Listener;

public abstract class ListenerAdapter implements Listener {
}
