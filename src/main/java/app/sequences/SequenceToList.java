package app.sequences;

import checks.NullChecks;

import collections.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class SequenceToList extends SequenceOperationsSupport {
    public static List toList(Sequence seq) {
        NullChecks.checkParameter(seq, "<this>");
        Iterator it = seq.iterator();
        // Empty and one-element inputs use the Lists helpers; only two or more elements allocate
        // an ArrayList.
        if(!it.hasNext()) return Lists.emptyList();
        else {
            Object next = it.next();
            if(!it.hasNext()) return Lists.listOf(next);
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
