/*
 * Empty abstract base that implements CallbackTwo without adding any members of its own.
 */
package app.callbacks;

import app.hooks.CallbackTwo;

public abstract class BaseCallbackTwo implements CallbackTwo {
}
