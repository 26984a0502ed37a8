/*
 * Hands one object to the given consumer and does nothing else.
 */
package app.billing;

import java.util.function.Consumer;

public abstract class Consumers {
    public static void accept(Consumer consumer, Object obj) {
        consumer.accept(obj);
    }
}
