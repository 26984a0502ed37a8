/*
 * Abstract class that implements Delegate and declares no members of its own.
 */
package ads.base;

import ads.api.Delegate;

public abstract class BaseDelegate implements Delegate {



}
