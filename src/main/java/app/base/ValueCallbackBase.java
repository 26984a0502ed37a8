/*
 * Abstract base that implements Callback and adds nothing.
 */
package app.base;

import callback.Callback;

public abstract class ValueCallbackBase implements Callback {}
