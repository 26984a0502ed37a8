/*
 * Abstract class that implements Listener and declares no members of its own.
 */
package ads.base;

import ads.api.Listener;

public abstract class BaseCallback implements Listener {



}
