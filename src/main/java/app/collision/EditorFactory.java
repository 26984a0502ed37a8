/*
 * Contract for building a BoundingBox editor for a project and a level.
 */
package app.collision;

import annotation.BoundingBox;

public interface EditorFactory {

  public BoundingBox createEditor(Project project, Level level);

}
