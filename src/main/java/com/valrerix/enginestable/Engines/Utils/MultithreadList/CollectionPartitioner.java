/*
 * Splits a list into consecutive sublists of one fixed chunk size, the last one possibly shorter,
 * and exposes them as a read-only list of lists. The chunk size is set once in the constructor,
 * and both get and size are derived from it.
 */
package com.valrerix.enginestable.Engines.Utils.MultithreadList;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

public final class CollectionPartitioner<T> extends AbstractList<List<T>> {

    private final List<T> list;
    private final int chunkSize;

    public CollectionPartitioner(List<T> list, int numPartitions) {
        this.list = list;

        final int countRest = list.size() % numPartitions;

        // Round the chunk size up so every element lands in one of the partitions
        if(countRest != 0){
            // Example: 10 elements in 3 partitions gives a chunk size of 4, so the sublists are
            // [0,4), [4,8) and [8,10).
            chunkSize = list.size() / numPartitions + 1;
        }else{
            chunkSize = list.size() / numPartitions;
        }
    }

    @Override
    public synchronized List<T> get(int index) {
        final int start = index * chunkSize;
        final int end = Math.min(start + chunkSize, this.list.size());

        // An index past the last chunk returns an empty list instead of failing in subList.
        if (start > end) {
            return Collections.emptyList();
        }

        return this.list.subList(start, end);
    }

    @Override
    public int size() {
        return (int) Math.ceil((double) this.list.size() / (double) this.chunkSize);
    }

}
