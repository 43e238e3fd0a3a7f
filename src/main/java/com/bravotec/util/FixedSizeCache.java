/*
 * Memoising cache: get() returns the stored value or builds one through the subclass's
 * newElement() and stores it, keeping at most maxSize entries. keyQueue holds keys in the order
 * they were stored, so eviction drops the oldest insert, not the least recently read. A maxSize of
 * zero or less stores nothing, so every miss builds a fresh element.
 */
package com.bravotec.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public abstract class FixedSizeCache<KEY, ELMT> {

    private int maxSize = 10;
    private HashMap<KEY, ELMT> data = new HashMap<>();
    private Queue<KEY> keyQueue = new LinkedList<>();

    public FixedSizeCache() {
    }

    public FixedSizeCache(int max_size) {
        this.maxSize = max_size;
    }

    public void clear() {
        data.clear();
        keyQueue.clear();
    }

    public boolean containsKey(KEY key) {
        return data.containsKey(key);
    }

    public ELMT get(KEY key) {
        ELMT elmt = data.get(key);
        if (elmt != null) {
            return elmt;
        }
        if (maxSize > 0) {
            // Makes room for one more entry: with maxSize 3 and A, B, C stored, get(D) drops A
            // first.
            while (data.size() >= maxSize) {
                KEY last = keyQueue.poll();
                data.remove(last);
            }
        }
        elmt = newElement(key);
        if (maxSize > 0) {
            data.put(key, elmt);
            keyQueue.offer(key);
        }
        return elmt;
    }

    public abstract ELMT newElement(KEY key);

    public void remove(KEY key) {
        // The map entry and its key in keyQueue are both removed.
        data.remove(key);
        keyQueue.remove(key);
    }

    public Collection<ELMT> values() {
        return data.values();
    }
}
