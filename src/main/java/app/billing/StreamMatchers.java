/*
 * Reports whether any element matches, stopping at the first match; an empty stream gives false.
 */
package app.billing;

import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class StreamMatchers {
    public static boolean anyMatch(Stream stream, Predicate predicate) {
        return stream.anyMatch(predicate);
    }
}
