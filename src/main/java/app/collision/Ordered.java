/*
 * Contract for objects with a settable integer order.
 */
package app.collision;

public interface Ordered {

  public void setOrder(final int newOrder);

  public int getOrder();

}
