/*
 * A LinkedList that, after each add or addAndGetRemoved call, drops the oldest element once the
 * size exceeds maxSize, so it keeps the newest entries.
 */
package com.bravotec.util;

import java.util.LinkedList;

public class SizeCappedList<T> extends LinkedList<T> {
    private static final long serialVersionUID = 1L;

    private int maxSize;

    public SizeCappedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        if (this.size() > maxSize) {
            this.removeFirst();
        }
        return true;
    }

    public T addAndGetRemoved(T object) {
        super.add(object);
        // With maxSize 2 holding [a,b], adding c leaves [b,c] and returns a; null means nothing
        // was dropped.
        if (this.size() > maxSize) {
            return this.removeFirst();
        } else {
            return null;
        }
    }
}
