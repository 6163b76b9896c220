/*
 * Stand-in for Google Play services' AbstractDataBuffer: a list of results that the caller reads
 * and then releases.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {

    private List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public T get(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    /**
     * Empties the buffer.
     */
    public void release() {
        items = Collections.emptyList();
    }
}
