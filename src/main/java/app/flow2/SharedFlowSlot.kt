package app.flow2

import kotlin.coroutines.Continuation

/** One collector slot handed out by [SharedFlowSlots]. */
abstract class SharedFlowSlot {
    abstract fun tryAllocate(owner: SharedFlowSlots): Boolean

    abstract fun free(owner: SharedFlowSlots): Array<Continuation<Unit>?>
}
