/*
 * Abstract class that implements Callback and declares no members of its own.
 */
package ads.base;

import ads.api.Callback;

public abstract class BaseHandler implements Callback {



}
