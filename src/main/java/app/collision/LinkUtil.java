/*
 * Static helper that tells whether a shape has any connector with a name.
 */
package app.collision;

import app.math.ConnectorList;
import app.math.MathUtil;
import java.util.List;

/** Collection of utility methods. */
public abstract class LinkUtil {

  public static boolean hasOpenEnd(final Shape shape) {
    final ConnectorList connectors = shape.getChildren();
    // Returns true at the first connector with a non-blank name; an empty connector list gives
    // false.
    for (final Connector connector : (List<Connector>) connectors.items()) {
      if (!MathUtil.isBlank(connector.getName())) return true;
    }
    return false;
  }

}
