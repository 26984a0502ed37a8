/*
 * Base for tools that report themselves inactive; selecting one does nothing and returns false.
 */
package app.tools;

import app.action.Action;
import app.collision.Level;
import app.collision.Project;
import annotation.PlanCanvas;

public abstract class Lyric extends DefaultTool {

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean handleSelection(PlanController controller, Project settings,
                                 Level level, PlanCanvas canvas, Action[] zoomDelta) {
    return false;
  }
}
