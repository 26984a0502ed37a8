/*
 * Applies the given consumer to each element of the list.
 */
package app.billing;

import java.util.List;
import java.util.function.Consumer;

public abstract class ListIterators {
    public static void forEach(List list, Consumer consumer) {
        list.forEach(consumer);
    }
}
