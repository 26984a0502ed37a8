/*
 * Callback contract: resume a suspended result with a value and a callback, or accept a value
 * directly.
 */
package concurrency.segments;

import J3.e_2;

public interface ResultHandler {
   Object resume(Object value, e_2 callback);

   void accept(Object value);
}
