/*
 * Abstract base that implements BaseCallback and adds nothing.
 */
package app.base;

import callback.BaseCallback;

public abstract class CallbackBase implements BaseCallback {}
