/*
 * Contract for objects that carry a settable integer index.
 */
package app.collision;

public interface Indexed {

  public int getIndex();

  public void setIndex(int value);

}
