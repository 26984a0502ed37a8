/*
 * Abstract base that implements Listener and adds no members of its own.
 */
package app.base2;

import base.Listener;

public abstract class CallbackAdapterD implements Listener {

}
