/*
 * Empty abstract base that implements CallbackOne without adding any members of its own.
 */
package app.callbacks;

import app.hooks.CallbackOne;

public abstract class BaseCallbackOne implements CallbackOne {
}
