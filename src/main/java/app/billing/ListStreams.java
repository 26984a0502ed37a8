/*
 * Returns a sequential stream over the elements of the given list.
 */
package app.billing;

import java.util.List;
import java.util.stream.Stream;

public abstract class ListStreams {
    public static Stream stream(List list) {
        return list.stream();
    }
}
