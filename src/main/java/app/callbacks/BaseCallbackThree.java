/*
 * Empty abstract base that implements Callback without adding any members of its own.
 */
package app.callbacks;

import app.hooks.Callback;

public abstract class BaseCallbackThree implements Callback {
}
