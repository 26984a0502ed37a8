package app.sequences;

import continuations.Continuation;

import intrinsics.CoroutineIntrinsics;

import lang.Unit;

import java.util.Iterator;

public abstract class SuspendFlowTransform {
    public abstract Object transform(Object value, Continuation cont);

    /**
     * Any result other than the suspension marker is dropped and replaced by Unit, so callers
     * never see the transform's value.
     */
    public final Object collect(Sequence flow, Continuation cont) {
        Object val;
        val = this.transformIterator(flow.iterator(), cont);
        // pass the suspension marker through unchanged
        if(val == CoroutineIntrinsics.suspendedMarker()) return val;
        return Unit.INSTANCE;
    }

    public abstract Object transformIterator(Iterator iter, Continuation cont);
}
