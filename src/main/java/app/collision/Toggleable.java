/*
 * Contract for objects with an on/off state that can be flipped and queried.
 */
package app.collision;

public interface Toggleable {

  public void toggle();

  public boolean isToggled();

}
