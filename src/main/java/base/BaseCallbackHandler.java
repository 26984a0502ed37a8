/*
 * Abstract Callback implementation that adds no members of its own.
 */
package base;

import callback.Callback;

public abstract class BaseCallbackHandler implements Callback {}
