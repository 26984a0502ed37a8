/*
 * Copies a Sequence into a List by walking its iterator once. Zero elements give emptyList,
 * exactly one gives listOf, and two or more fill a new ArrayList in iteration order.
 */
package app.sequences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class SequenceToList extends SequenceOperationsSupport {
    public static List toList(Sequence seq) {
        Intrinsics.checkNotNullParameter(seq, "<this>");
        Iterator it = seq.iterator();
        if(!it.hasNext()) return CollectionsKt.emptyList();
        else {
            Object next = it.next();
            if(!it.hasNext()) return CollectionsKt.listOf(next);
            else {
                ArrayList list = new ArrayList();
                list.add(next);
                while (it.hasNext())
                    list.add(it.next());
                return list;
            }
        }
    }
}
