package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

/**
 * Wraps a sequence so that it can be iterated only once; a second iterator() call throws
 * IllegalStateException.
 */
final class SingleUseSequence implements Sequence {
    private final AtomicReference<Sequence> source;

    SingleUseSequence(Sequence sequence) {
        source = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        Sequence sequence = source.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
