/*
 * Abstract base that implements Callback and adds no members of its own.
 */
package app.base2;

import base.Callback;

public abstract class CallbackAdapterE implements Callback {

}
