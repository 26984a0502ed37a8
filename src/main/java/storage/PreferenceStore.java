/*
 * Key-value string store with default-aware reads, a three-argument put, boolean flags and a token
 * accessor. Both clear and remove take a key, but only remove declares a StoreException.
 */
package storage;

import errors.TransitionException;
import errors.StateException;
import errors.StoreException;

public interface PreferenceStore {
    void clear(String key);

    void remove(String key) throws StoreException;

    boolean contains(String key);

    String get(String key, String defaultValue) throws TransitionException, StateException;

    void put(String key, String value, String extra) throws TransitionException;

    String getToken();

    void putFlag(String key, boolean flag) throws StoreException;
}
