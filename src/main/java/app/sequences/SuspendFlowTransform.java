/*
 * Drives a suspending transform over a Sequence: collect hands the sequence's iterator to
 * transformIterator, then returns the coroutine-suspended marker as is, or Unit once the call
 * completes without suspending.
 */
package app.sequences;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Unit;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public abstract class SuspendFlowTransform {
    public abstract Object transform(Object value, Continuation cont);

    public final Object collect(Sequence flow, Continuation cont) {
        Object val;
        val = this.transformIterator(flow.iterator(), cont);
        // pass the suspension marker through unchanged
        if(val == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return val;
        return Unit.INSTANCE;
    }

    public abstract Object transformIterator(Iterator iter, Continuation cont);
}
