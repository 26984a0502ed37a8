/*
 * Abstract base that implements Observer and adds no members of its own.
 */
package app.base2;

import base.Observer;

public abstract class CallbackAdapterF implements Observer {

}
