/*
 * Runs the collector over the stream as its terminal operation and returns the collected result.
 */
package app.billing;

import java.util.stream.Collector;
import java.util.stream.Stream;

public abstract class StreamCollectors {
    public static Object collect(Stream stream, Collector collector) {
        return stream.collect(collector);
    }
}
