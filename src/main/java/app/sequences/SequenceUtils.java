/*
 * Wraps an iterator as a Sequence whose iterator() returns that same object, and marks sequences
 * single-use through SingleUseSequence.
 */
package app.sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import java.util.Iterator;

abstract class SequenceUtils extends SequenceSupport {

    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce(Sequence iter) {
        Intrinsics.checkNotNullParameter(iter, "<this>");
        // A sequence that is already a SingleUseSequence is returned as is, so repeated calls do
        // not nest wrappers.
        return !(iter instanceof SingleUseSequence) ? new SingleUseSequence(iter) : iter;
    }

}
