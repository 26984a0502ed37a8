/*
 * Gives each thread its own lazily created HashMap.
 */
package app.collision;

import java.util.HashMap;
import java.util.Map;

class ThreadLocalMap extends ThreadLocal<Map> {
  @Override
  protected Map initialValue() {
    return new HashMap();
  }
}
