/*
 * Returns a lazy stream holding only the elements that match the predicate.
 */
package app.billing;

import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class StreamFilters {
    public static Stream filter(Stream stream, Predicate predicate) {
        return stream.filter(predicate);
    }
}
