package com.bravotec.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts occurrences per label.
 */
public class Counter<T> {
    protected HashMap<T, Integer> counts = new HashMap<T, Integer>();

    public void inc(T label) {
        Integer count = counts.get(label);
        counts.put(label, count == null ? 1 : count + 1);
    }

    /**
     * 0 for a label never counted.
     */
    public int get(T label) {
        Integer count = counts.get(label);
        return count == null ? 0 : count;
    }

    /**
     * The labels counted so far, in no particular order; the list is a fresh copy.
     */
    public ArrayList<T> getLabels() {
        return new ArrayList<T>(counts.keySet());
    }
}
