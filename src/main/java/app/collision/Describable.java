/*
 * Contract for objects whose description text can be read and replaced.
 */
package app.collision;

public interface Describable {

  String getDescription();

  void setDescription(String value);

}
