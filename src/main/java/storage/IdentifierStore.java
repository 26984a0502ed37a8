/*
 * Exposes one stored identifier and lets callers register a new value, which may fail with state
 * errors.
 */
package storage;

import errors.UndefinedEventException;
import errors.TransitionException;
import errors.StateException;

public interface IdentifierStore {
    String getId();

    void register(String value) throws UndefinedEventException, TransitionException, StateException;
}
