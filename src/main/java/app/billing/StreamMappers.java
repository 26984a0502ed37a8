/*
 * Returns a lazy stream that applies the function to each element.
 */
package app.billing;

import java.util.function.Function;
import java.util.stream.Stream;

public abstract class StreamMappers {
    public static Stream map(Stream stream, Function function) {
        return stream.map(function);
    }
}
